/*
 * Lets a NoteGroup travel through an Android Parcel, writing its scalar fields and its notes list
 * in one fixed order and reading them back in that order. Notes are handed to Note$$Parcelable
 * with the same IdentityCollection, so a Note listed twice is written once and restored as one
 * object.
 */
package vi.pdfscanner.db.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NoteGroup$$Parcelable
        implements Parcelable, ParcelWrapper<NoteGroup>
{

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<NoteGroup$$Parcelable> CREATOR
            = new Creator<NoteGroup$$Parcelable>() {
        public NoteGroup$$Parcelable createFromParcel(Parcel parcel) {
            return new NoteGroup$$Parcelable(NoteGroup$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public NoteGroup$$Parcelable[] newArray(int size) {
            return new NoteGroup$$Parcelable[size];
        }
    };
    private NoteGroup wrappedNoteGroup;

    public NoteGroup$$Parcelable(NoteGroup noteGroup) {
        wrappedNoteGroup = noteGroup;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(wrappedNoteGroup, parcel, flags, new IdentityCollection());
    }

    public static void write(NoteGroup noteGroup, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means this group has not been written in this pass, and any other key is written
        // alone as a back reference.
        int identity = identityMap.getKey(noteGroup);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(noteGroup));
        parcel.writeInt(noteGroup.numOfImagesInPDF);
        // -1 stands for a null list, so it reads back as null rather than as an empty list, while
        // an empty list writes 0.
        if (noteGroup.notes == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(noteGroup.notes.size());
            for (Note note : noteGroup.notes) {
                Note$$Parcelable.write(note, parcel, flags, identityMap);
            }
        }
        // These fields follow the notes block, so read must consume every nested Note before it
        // reaches pdfPath.
        parcel.writeString(noteGroup.pdfPath);
        parcel.writeString(noteGroup.name);
        parcel.writeString(noteGroup.dirDate);
        parcel.writeInt(noteGroup.lock);
        parcel.writeInt(noteGroup.id);
        parcel.writeString(noteGroup.type);
        parcel.writeInt(noteGroup.isFinished);
        parcel.writeString(noteGroup.dirOriginDate);
    }

    public NoteGroup getParcel() {
        return wrappedNoteGroup;
    }

    public static NoteGroup read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (NoteGroup) identityMap.get(identity);
        }
        // Reserving a slot and storing the empty group first keeps it registered while the nested
        // Notes are read with the same map.
        int reservation = identityMap.reserve();
        NoteGroup noteGroup = new NoteGroup();
        identityMap.put(reservation, noteGroup);
        noteGroup.numOfImagesInPDF = parcel.readInt();
        int size = parcel.readInt();
        ArrayList<Note> list;
        // Any negative size gives null. For example, 0 gives an empty list, and 3 reads three
        // Notes in order.
        if (size < 0) {
            list = null;
        } else {
            list = new ArrayList<Note>(size);
            for (int i = 0; i < size; i++) {
                list.add(Note$$Parcelable.read(parcel, identityMap));
            }
        }
        noteGroup.notes = list;
        noteGroup.pdfPath = parcel.readString();
        noteGroup.name = parcel.readString();
        noteGroup.dirDate = parcel.readString();
        noteGroup.lock = parcel.readInt();
        noteGroup.id = parcel.readInt();
        noteGroup.type = parcel.readString();
        noteGroup.isFinished = parcel.readInt();
        noteGroup.dirOriginDate = parcel.readString();
        // The finished group is filed under the key from the stream, which matches the key that
        // write() emitted first.
        identityMap.put(identity, noteGroup);
        return noteGroup;
    }

    public int describeContents() {
        return 0;
    }
}
