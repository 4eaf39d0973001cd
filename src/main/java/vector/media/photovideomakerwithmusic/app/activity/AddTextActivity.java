/*
 * Lets the user type text, style it, and turn it into a bitmap for the rest of the app. Tapping
 * one of the font, color, background or opacity tabs opens that tab's options panel and hides the
 * others. Choices from the grids and the seek bar go straight onto the EditText, so the EditText
 * is both the editor and the preview. On done, the EditText's drawing cache is copied into the
 * static BitmapHolder.bitmap field and the activity finishes; on close, the text and styling are
 * cleared and the result is RESULT_CANCELED.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import adapters.ColorAdapter;
import adapters.FontAdapter;
import adapters.TextBgAdapter;

import java.io.IOException;

import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.util.BitmapHolder;

@SuppressLint("Range")
public class AddTextActivity extends AppCompatActivity {
    /**
     * Asset paths of the fonts, each prefixed with "fonts/". The field is static, so its array is
     * shared by every instance of this activity and replaced on each setupFontGrid call.
     */
    public static String[] fontFiles;
    public int[] rainbowColors;
    /**
     * Starts true to match the EditText's initial state of having no shadow layer; the shadow tab
     * flips it on each click to know whether to add or remove the shadow.
     */
    boolean noShadow = true;
    public int[] textColors;
    private TextView titleView;
    private ImageView closeButton;
    private ImageView doneButton;
    private SeekBar opacitySeekBar;
    LinearLayout editTextLayout;

    EditText editText;
    GridView fontGrid, colorGrid, bgGrid;
    ImageView shadowIcon;

    int fontIndex;
    boolean customFont;

    LinearLayout textFontLayout, textColorLayout, textShadowLayout, textBgLayout,
            textOpacityLayout;
    LinearLayout textFontOptionsLayout, textColorOptionsLayout, textBgOptionsLayout,
            textOpacityOptionsLayout;

    /**
     * Reads two color array resources into int arrays. It must run before the grid setup methods,
     * because they index textColors. getColor(i, 0) gives 0 (fully transparent) for any entry that
     * is not a color, and each TypedArray is recycled only after every entry has been read.
     */
    public void loadColors() {
        TypedArray colorsTypedArray = getApplication().getResources()
                .obtainTypedArray(R.array.rainbow);
        this.rainbowColors = new int[colorsTypedArray.length()];
        for (int i = 0; i < colorsTypedArray.length(); i++) {
            this.rainbowColors[i] = colorsTypedArray.getColor(i, 0);
        }
        colorsTypedArray.recycle();

        colorsTypedArray = getApplication().getResources().obtainTypedArray(R.array.textcolorarr);
        this.textColors = new int[colorsTypedArray.length()];
        for (int i = 0; i < colorsTypedArray.length(); i++) {
            this.textColors[i] = colorsTypedArray.getColor(i, 0);
        }
        colorsTypedArray.recycle();
    }

    /**
     * Falls back to a new, unattached View when nothing has focus, so there is always a view to
     * take a window token from instead of dereferencing null.
     */
    public static void hideKeyboard(Activity activity) {

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (null == currentFocus) {
            currentFocus = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }


    /**
     * Looks up every view and wires its listener. Listeners that use fields assigned later in this
     * method, such as editText and opacitySeekBar, only run on a click after this method has
     * returned.
     */
    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                editText.clearFocus();
                editText.setAlpha(255f);
                opacitySeekBar.setProgress(255);
                editText.setBackgroundColor(Color.TRANSPARENT);
                editText.setTextColor(Color.BLACK);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.titleAddText);
        doneButton = (ImageView) findViewById(R.id.done);
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            @SuppressLint("Range")
            public void onClick(View v) {
                // Only an exactly empty string is rejected; text made only of spaces passes and is
                // rendered.
                if (!editText.getText().toString().equalsIgnoreCase("")) {
                    // Hides the caret before the cache is built, so the cursor is not drawn into
                    // the captured image.
                    editText.setCursorVisible(false);
                    editText.buildDrawingCache();
                    // Copies the cache into a new Bitmap, so BitmapHolder holds its own image
                    // rather than the view's drawing-cache bitmap.
                    BitmapHolder.bitmap = Bitmap.createBitmap(editText.getDrawingCache());
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Pleease enter text..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        editTextLayout = (LinearLayout) findViewById(R.id.edittextLL);
        editTextLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forces the soft keyboard to toggle and gives the EditText focus, so tapping
                // anywhere in the surrounding layout starts typing.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);
                editText.requestFocus();
            }
        });

        editText = (EditText) findViewById(R.id.edittext);
        textFontLayout = (LinearLayout) findViewById(R.id.text_font);
        textColorLayout = (LinearLayout) findViewById(R.id.text_color);
        textShadowLayout = (LinearLayout) findViewById(R.id.text_shadow);
        shadowIcon = (ImageView) findViewById(R.id.ic_shadow);
        textBgLayout = (LinearLayout) findViewById(R.id.text_bg);
        textOpacityLayout = (LinearLayout) findViewById(R.id.text_opacity);

        textFontOptionsLayout = (LinearLayout) findViewById(R.id.textfontLL);
        textColorOptionsLayout = (LinearLayout) findViewById(R.id.textcolorLL);
        textBgOptionsLayout = (LinearLayout) findViewById(R.id.textbgLL);
        textOpacityOptionsLayout = (LinearLayout) findViewById(R.id.textopacityLL);

        fontGrid = (GridView) findViewById(R.id.fontGV);
        colorGrid = (GridView) findViewById(R.id.colorGV);
        bgGrid = (GridView) findViewById(R.id.bgGV);

        opacitySeekBar = (SeekBar) findViewById(R.id.seek_opacity);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Maps progress to the 0..1 alpha range by dividing by 255; for example, progress
                // 128 gives an alpha of about 0.502 and progress 255 gives 1.0.
                editText.setAlpha(((float) progress) / 255.0f);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Must come before the three setup calls, which build their adapters from textColors.
        loadColors();

        setupTextColorGrid();
        setupFontGrid();
        setupBgColorGrid();

        // Only three panels are hidden here; the font panel keeps the visibility the layout gives
        // it.
        textColorOptionsLayout.setVisibility(View.GONE);
        textBgOptionsLayout.setVisibility(View.GONE);
        textOpacityOptionsLayout.setVisibility(View.GONE);

        // Each tab listener shows its own panel and hides the other three only when its panel is
        // currently gone, so tapping an open tab again leaves it open. Every tab also hides the
        // keyboard first, so the panel is not covered.
        textFontLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(AddTextActivity.this);
                if (textFontOptionsLayout.getVisibility() == View.GONE) {
                    textFontOptionsLayout.setVisibility(View.VISIBLE);
                    textColorOptionsLayout.setVisibility(View.GONE);
                    textBgOptionsLayout.setVisibility(View.GONE);
                    textOpacityOptionsLayout.setVisibility(View.GONE);
                }
            }
        });

        textColorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(AddTextActivity.this);
                if (textColorOptionsLayout.getVisibility() == View.GONE) {
                    // The color grid is set to gone and then straight to visible in the same pass,
                    // so it ends up visible before its panel is shown.
                    colorGrid.setVisibility(View.GONE);
                    colorGrid.setVisibility(View.VISIBLE);
                    textColorOptionsLayout.setVisibility(View.VISIBLE);

                    textFontOptionsLayout.setVisibility(View.GONE);
                    textBgOptionsLayout.setVisibility(View.GONE);
                    textOpacityOptionsLayout.setVisibility(View.GONE);

                }
            }
        });

        textBgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(AddTextActivity.this);
                if (textBgOptionsLayout.getVisibility() == View.GONE) {
                    textBgOptionsLayout.setVisibility(View.VISIBLE);
                    textFontOptionsLayout.setVisibility(View.GONE);
                    textColorOptionsLayout.setVisibility(View.GONE);
                    textOpacityOptionsLayout.setVisibility(View.GONE);
                }
            }
        });
        // Toggles the text shadow on and off
        this.textShadowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(AddTextActivity.this);
                if (AddTextActivity.this.noShadow) {
                    // No shadow is drawn yet, so this click adds an opaque black one.
                    AddTextActivity.this.editText.setShadowLayer(3.0f, -1.0f, 1.0f, Color.BLACK);
                    AddTextActivity.this.shadowIcon.setImageResource(R.drawable.ic_shadow_fill);
                    AddTextActivity.this.noShadow = false;
                    return;
                }
                AddTextActivity.this.shadowIcon.setImageResource(R.drawable.ic_shadow);
                // A zero radius removes the shadow layer, so the white color passed here is not
                // drawn.
                AddTextActivity.this.editText.setShadowLayer(0.0f, 0.0f, 0.0f, Color.WHITE);
                AddTextActivity.this.noShadow = true;
            }
        });

        textOpacityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(AddTextActivity.this);
                if (textOpacityOptionsLayout.getVisibility() == View.GONE) {
                    textOpacityOptionsLayout.setVisibility(View.VISIBLE);
                    textFontOptionsLayout.setVisibility(View.GONE);
                    textColorOptionsLayout.setVisibility(View.GONE);
                    textBgOptionsLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Uses the same textColors array as the text color grid, so a given position gives the same
     * color for background and text.
     */
    private void setupBgColorGrid() {
        TextBgAdapter textBgAdapter = new TextBgAdapter(this, this.textColors);
        bgGrid.setAdapter(textBgAdapter);
        bgGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position indexes textColors directly, which relies on TextBgAdapter having one
                // cell per array entry.
                editText.setBackgroundColor(textColors[position]);
            }
        });
    }

    /**
     * Lists the asset folder "fonts" and rewrites each name in place into a full asset path. If
     * the listing throws, the exception is only printed and fontFiles keeps whatever value it
     * already had; the grid is given an adapter only when fontFiles is not null.
     */
    private void setupFontGrid() {
        try {
            fontFiles = AddTextActivity.this.getAssets().list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fontFiles != null) {
            for (int i = 0; i < fontFiles.length; i++) {
                fontFiles[i] = "fonts/" + fontFiles[i];
            }
            FontAdapter fontAdapter = new FontAdapter(AddTextActivity.this, fontFiles);
            fontGrid.setAdapter(fontAdapter);
            fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Creates a new Typeface from the asset file on every tap and records the
                    // chosen index in fontIndex and the customFont flag.
                    editText.setTypeface(Typeface.createFromAsset(AddTextActivity.this.getAssets(), fontFiles[position]));
                    customFont = true;
                    fontIndex = position;
                }
            });
        }
    }

    private void setupTextColorGrid() {
        ColorAdapter textColorAdapter = new ColorAdapter(this, this.textColors);
        colorGrid.setAdapter(textColorAdapter);
        colorGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                editText.setTextColor(textColors[position]);
                // Sets the hint color too, so the placeholder shown while the text is empty
                // previews the chosen color.
                editText.setHintTextColor(textColors[position]);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById call there searches
        // this content view.
        setContentView(R.layout.v_activity_add_text);
        initViews();

    }


}
