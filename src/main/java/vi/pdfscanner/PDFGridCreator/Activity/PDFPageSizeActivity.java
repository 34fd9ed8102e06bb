package vi.pdfscanner.PDFGridCreator.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

import vi.pdfscanner.R;
import vi.pdfscanner.utils.Preference;

/**
 * Page-size picker. Extra "frameSize" 0 keeps the choice for single pages, any other for grid
 * layouts; returns result code 105 with "pageSize" ("WIDTHXHEIGHT" in points) and "pageName".
 * "Auto Fit" (single pages only) makes PdfGridCreationActivity put the original images in the PDF.
 */
public class PDFPageSizeActivity extends AppCompatActivity {
    /**
     * NAMES and SIZES are parallel: entry i of one belongs to entry i of the other; Auto Fit
     * carries A4's size.
     */
    private static final String[] NAMES = {"Auto Fit", "A3", "A4", "A5", "B5", "Letter", "Legal", "Executive"};
    private static final String[] SIZES = {"595X842", "842X1191", "595X842", "420X595", "499X709", "612X792", "612X1008", "522X756"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_size);
        String suffix = getIntent().getIntExtra("frameSize", 0) == 0 ? "Single" : "Grid";
        // The grid list leaves out Auto Fit, so a list row plus first indexes both arrays.
        int first = suffix.equals("Single") ? 0 : 1;
        List<String> names = Arrays.asList(NAMES).subList(first, NAMES.length);
        Preference preference = new Preference(this);

        ListView list = findViewById(R.id.pageSizeList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Stored separately as "getPageSizeSingle" and "getPageSizeGrid".
        String current = preference.getString("getPageSize" + suffix);
        // With no saved choice A4 is checked.
        list.setItemChecked(names.indexOf(current == null ? "A4" : current), true);
        list.setOnItemClickListener((parent, view, row, id) -> {
            // In the grid list row 0 is A3, array index 1.
            int position = row + first;
            preference.setString("getPageSize" + suffix, NAMES[position]);
            preference.setString("getPageValue" + suffix, SIZES[position]);
            setResult(105, new Intent().putExtra("pageSize", SIZES[position]).putExtra("pageName", NAMES[position]));
            finish();
        });
    }
}
