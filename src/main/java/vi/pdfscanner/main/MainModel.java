package vi.pdfscanner.main;

/**
 * One document row of the home list: id, name, date, first page's file name, page count and lock
 * (1 = locked).
 */
public class MainModel {
    private final int id;
    private final String name;
    private final String dirDate;
    /**
     * The first page's file name, not a full path.
     */
    private final String path;
    private final int size;
    private final int lock;

    public MainModel(int id, String name, String dirDate, String path, int size, int lock) {
        this.id = id;
        this.name = name;
        this.dirDate = dirDate;
        this.path = path;
        this.size = size;
        this.lock = lock;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDirDate() {
        return dirDate;
    }

    public String getPath() {
        return path;
    }

    /**
     * Page count, not bytes.
     */
    public int getSize() {
        return size;
    }

    /**
     * Returns the int flag, not a boolean: 1 means locked.
     */
    public int isLock() {
        return lock;
    }
}
