package vi.pdfscanner.shadows;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the system print service in tests (name it in @Config(shadows=...)): Robolectric
// has none, so PrintManager.print does nothing. This one keeps each job's document adapter, in
// order, where a test can make it write the document as the print service would.
@Implements(PrintManager.class)
public class ShadowPrintManager {
    public static final List<PrintDocumentAdapter> jobs = new ArrayList<>();

    /**
     * No PrintJob comes back, and a print from a context that is not an activity goes through,
     * where Android throws IllegalStateException.
     */
    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        jobs.add(documentAdapter);
        return null;
    }

    @Resetter
    public static void reset() {
        jobs.clear();
    }
}
