package constants;

/**
 * Keys of the extras that the screens hand each other.
 */
public class IntentExtras {
    public static final String EXTRA_IMAGE_PATH = "extra_image_path";
}
