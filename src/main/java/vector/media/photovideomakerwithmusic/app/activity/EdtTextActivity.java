/*
 * Builds a short text label for the video. Typed text, capped at 8 characters, is mirrored into a
 * preview TextView with a live counter. Two option buttons fill a shared grid with either the font
 * files from the assets "fonts" folder or 35 colour strings, and the selectedOption string tells
 * the grid's click handler which of the two a tapped position indexes. The text button shows the
 * entry panel again. Done captures the preview view as a bitmap into BitmapHolder.bitmap and
 * finishes; with empty text it only shows a toast.
 */
package vector.media.photovideomakerwithmusic.app.activity;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import adapters.FontAdapter2;
import adapters.TextColorAdapter;

import java.io.IOException;

import vector.media.photovideomakerwithmusic.app.R;
import vector.media.photovideomakerwithmusic.app.util.BitmapHolder;

public class EdtTextActivity extends AppCompatActivity {
    private ImageView closeButton;
    private String[] colorValues;
    private TextColorAdapter colorAdapter;
    private TextView countText;
    private ImageView editTextButton;
    private EditText enteredEditText;
    private String[] fontNames;
    private FontAdapter2 fontAdapter;
    private ImageView doneButton;
    private GridView optionsGrid;
    private ImageView textColorButton;
    private RelativeLayout optionsLayout;
    private TextView previewText;
    /**
     * Either "Font_Style" or "Font_Color"; it is set by the two option buttons and read when a
     * grid item is tapped.
     */
    private String selectedOption;
    private ImageView textTypeButton;

    /**
     * Back returns RESULT_OK. The close button finishes without setting a result, so the
     * caller gets RESULT_CANCELED.
     */
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edt_text);
        final AssetManager assetManager = getAssets();
        this.closeButton = findViewById(R.id.close);
        this.doneButton = findViewById(R.id.done);
        this.editTextButton = findViewById(R.id.edt_text);
        this.textTypeButton = findViewById(R.id.text_type);
        this.textColorButton = findViewById(R.id.text_color);
        this.enteredEditText = findViewById(R.id.entered_edt_text);
        this.optionsLayout =  findViewById(R.id.edt_text_layout);
        // Caps the typed text at 8 characters, the same limit shown as "/8" in the counter.
        this.enteredEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        this.previewText =  findViewById(R.id.entered_text);
        countText = findViewById(R.id.max_text);
        // Clears every paint flag on the preview text.
        this.previewText.setPaintFlags(0);
        this.optionsGrid =  findViewById(R.id.grid_view);
        // 35 colour strings in hex form; a grid position indexes this array and Color.parseColor
        // turns the entry into a colour.
        String[] strArr = new String[35];
        strArr[0] = "#ffffff";
        strArr[1] = "#d4d4d4";
        strArr[2] = "#828282";
        strArr[3] = "#515A5A";
        strArr[4] = "#444444";
        strArr[5] = "#000000";
        strArr[6] = "#873600";
        strArr[7] = "#9C640C";
        strArr[8] = "#9A7D0A";
        strArr[9] = "#1D8348";
        strArr[10] = "#0E6655";
        strArr[11] = "#1A5276";
        strArr[12] = "#2980B9";
        strArr[13] = "#5B2C6F";
        strArr[14] = "#F08080";
        strArr[15] = "#7B241C";
        strArr[16] = "#CB4335";
        strArr[17] = "#e60012";
        strArr[18] = "#499157";
        strArr[19] = "#f44444";
        strArr[20] = "#d38f23";
        strArr[21] = "#0099cc";
        strArr[22] = "#f9d1fa";
        strArr[23] = "#c3e2cc";
        strArr[24] = "#50e3c2";
        strArr[25] = "#f24c4c";
        strArr[26] = "#ffa0f5";
        strArr[27] = "#3ebde0";
        strArr[28] = "#f8d9f7";
        strArr[29] = "#e3ac55";
        strArr[30] = "#00cc9e";
        strArr[31] = "#cc5200";
        strArr[32] = "#8b00cc";
        strArr[33] = "#cc008b";
        strArr[34] = "#a3cc00";
        this.colorValues = strArr;
        try {
            // File names under the assets "fonts" folder. A grid position picks one of them, and
            // the typeface is loaded from "fonts/" plus that name. If listing fails, the error is
            // only printed and the array stays null.
            this.fontNames = assetManager.list("fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        optionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The grid has items only after an option button has set its adapter, and both
                // buttons set selectedOption first, so the field is already set when this runs.
                if (EdtTextActivity.this.selectedOption.equalsIgnoreCase("Font_Style")) {
                    Typeface typeface = Typeface.createFromAsset(EdtTextActivity.this.getAssets(), "fonts/" + EdtTextActivity.this.fontNames[position]);
                    EdtTextActivity.this.previewText.setTypeface(typeface);
                } else if (EdtTextActivity.this.selectedOption.equalsIgnoreCase("Font_Color")) {
                    EdtTextActivity.this.previewText.setTextColor(Color.parseColor(EdtTextActivity.this.colorValues[position]));
                }
            }
        });
        enteredEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the text into the preview and shows its length, e.g. three characters
                // give "(3/8)".
                if (EdtTextActivity.this.enteredEditText.getText().length() < 9) {
                    EdtTextActivity.this.previewText.setText(s);
                    EdtTextActivity.this.countText.setText("(" + EdtTextActivity.this.enteredEditText.getText().length() + "/8)");
                }
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        editTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The entry panel and the option grid take turns,
                // and the hidden one keeps its layout space.
                EdtTextActivity.this.optionsLayout.setVisibility(View.VISIBLE);
                EdtTextActivity.this.optionsGrid.setVisibility(View.INVISIBLE);
            }
        });
        textTypeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EdtTextActivity.this.selectedOption = "Font_Style";
                EdtTextActivity.this.fontAdapter = new FontAdapter2(EdtTextActivity.this, EdtTextActivity.this.fontNames);
                // A new adapter is built on every tap, so switching between fonts and colours
                // replaces the grid's contents; the entry panel is hidden without giving up its
                // space.
                EdtTextActivity.this.optionsGrid.setAdapter(EdtTextActivity.this.fontAdapter);
                EdtTextActivity.this.optionsLayout.setVisibility(View.INVISIBLE);
                EdtTextActivity.this.optionsGrid.setVisibility(View.VISIBLE);
            }
        });
        textColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EdtTextActivity.this.selectedOption = "Font_Color";
                EdtTextActivity.this.colorAdapter = new TextColorAdapter(EdtTextActivity.this, EdtTextActivity.this.colorValues);
                EdtTextActivity.this.optionsGrid.setAdapter(EdtTextActivity.this.colorAdapter);
                EdtTextActivity.this.optionsLayout.setVisibility(View.INVISIBLE);
                EdtTextActivity.this.optionsGrid.setVisibility(View.VISIBLE);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EdtTextActivity.this.finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!EdtTextActivity.this.enteredEditText.getText().toString().equalsIgnoreCase("")) {
                    // With non-empty text, the cursor is hidden and the preview is drawn into its
                    // drawing cache, so the bitmap shows the chosen font and colour without a
                    // cursor. The bitmap is passed on through the static BitmapHolder.bitmap; no
                    // result is set, so the caller receives RESULT_CANCELED.
                    EdtTextActivity.this.previewText.setCursorVisible(false);
                    EdtTextActivity.this.previewText.buildDrawingCache();
                    BitmapHolder.bitmap = Bitmap.createBitmap(EdtTextActivity.this.previewText.getDrawingCache());
                    EdtTextActivity.this.finish();
                    return;
                }
                // Empty text keeps the screen open and shows a short toast instead.
                Toast.makeText(EdtTextActivity.this.getApplicationContext(), "Pleease enter text..", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
