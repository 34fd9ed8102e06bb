/*
 * Lets a Note travel through an Android Parcel by writing its fields in one fixed order and
 * reading them back in the same order. A shared IdentityCollection gives each instance an integer
 * key, so an object met twice in one pass is written as its key alone and is read back as the same
 * object.
 */
package vi.pdfscanner.db.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Note$$Parcelable
        implements Parcelable, ParcelWrapper<Note>
{

    /**
     * Android finds this field by name to rebuild the wrapper, and each rebuild starts with a
     * fresh IdentityCollection.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Note$$Parcelable> CREATOR
            = new Creator<Note$$Parcelable>() {
        public Note$$Parcelable createFromParcel(Parcel parcel) {
            return new Note$$Parcelable(Note$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Note$$Parcelable[] newArray(int size) {
            return new Note$$Parcelable[size];
        }
    };
    private Note wrappedNote;

    public Note$$Parcelable(Note note) {
        wrappedNote = note;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(wrappedNote, parcel, flags, new IdentityCollection());
    }

    public static void write(Note note, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A key other than -1 means this Note was already written in this pass, so only the key is
        // emitted.
        int identity = identityMap.getKey(note);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(note));
        parcel.writeSerializable(note.createdAt);
        parcel.writeString(note.originalCropPoint);
        parcel.writeInt(note.rotation);
        parcel.writeString(note.name);
        parcel.writeString(note.filterName);
        parcel.writeString(note.input_type);
        parcel.writeInt(note.id);
        parcel.writeString(note.userCropPoint);
    }

    public Note getParcel() {
        return wrappedNote;
    }

    public static Note read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A reserved key means the object is still being built higher up in the same read, which
        // signals a cycle.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Note) identityMap.get(identity);
        }
        // The slot is reserved and the empty Note is stored before its fields are read, so the
        // loop check above can see it.
        int reservation = identityMap.reserve();
        Note note = new Note();
        identityMap.put(reservation, note);
        note.createdAt = (Date) parcel.readSerializable();
        note.originalCropPoint = parcel.readString();
        note.rotation = parcel.readInt();
        note.name = parcel.readString();
        note.filterName = parcel.readString();
        note.input_type = parcel.readString();
        note.id = parcel.readInt();
        note.userCropPoint = parcel.readString();
        // The finished Note is filed under the key from the stream, so later references to that
        // key resolve to this instance.
        identityMap.put(identity, note);
        return note;
    }

    public int describeContents() {
        return 0;
    }
}
