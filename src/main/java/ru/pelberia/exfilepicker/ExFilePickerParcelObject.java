/*
 * Carries the picker's result across an Intent as a Parcelable. writeToParcel and createFromParcel
 * must handle the fields in the same order (path, names, count), or the reading side gets the
 * wrong values.
 */
package ru.pelberia.exfilepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The picker's result: the folder the names are in (ending in '/'), the picked names and their count.
 */
public class ExFilePickerParcelObject implements Parcelable {
    public String path;
    public ArrayList<String> names;
    public int count;

    public ExFilePickerParcelObject(String path, ArrayList<String> names, int count) {
        this.path = path;
        this.names = names;
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        // Written as a string list so that createStringArrayList on the reading side rebuilds an
        // ArrayList.
        dest.writeStringList(names);
        dest.writeInt(count);
    }

    public static final Parcelable.Creator<ExFilePickerParcelObject> CREATOR = new Parcelable.Creator<ExFilePickerParcelObject>() {
        @Override
        public ExFilePickerParcelObject createFromParcel(Parcel in) {
            // The arguments are read in the order writeToParcel wrote them; Java evaluates them
            // left to right.
            return new ExFilePickerParcelObject(in.readString(), in.createStringArrayList(), in.readInt());
        }

        @Override
        public ExFilePickerParcelObject[] newArray(int size) {
            return new ExFilePickerParcelObject[size];
        }
    };
}
