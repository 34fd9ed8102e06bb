package vi.pdfscanner.adapters.filterAdapter;

/**
 * One entry of a filter list; the name picks the filter and its thumbnail asset.
 */
public class FilterItem {
    /**
     * Null until setFilterName is called.
     */
    private String filterName;

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }
}
