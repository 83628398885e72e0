/*
 * A plain section record that can travel in an Android Parcel or through Java serialization. The
 * copy constructor, the parcel read and the parcel write all handle name, startPage and target in
 * that same order, and equality and hash use exactly those three fields.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

/**
 * A named section of an edition, starting at a page number; target holds that page number as
 * text.
 */
public class ReaderSection implements Parcelable, Serializable
{
    public static final Parcelable.Creator<ReaderSection> CREATOR = new Parcelable.Creator<ReaderSection>() {
        @Override
        public ReaderSection createFromParcel(Parcel in) {
            return new ReaderSection(in);
        }

        @Override
        public ReaderSection[] newArray(int size) {
            return new ReaderSection[size];
        }
    };

    public String name;
    public int startPage;
    public String target;

    public ReaderSection() { }

    public ReaderSection(ReaderSection section)
    {
        name = section.name;
        startPage = section.startPage;
        target = section.target;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other shifts every value.
     */
    protected ReaderSection(Parcel in)
    {
        name = in.readString();
        startPage = in.readInt();
        target = in.readString();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Uses instanceof rather than an exact class check, so a subclass instance with equal
        // fields counts as equal.
        if (!(o instanceof ReaderSection)) return false;
        ReaderSection that = (ReaderSection) o;
        return startPage == that.startPage && Objects.equals(name, that.name) && Objects.equals(target, that.target);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields equals compares, so equal sections always give equal
        // hashes.
        return Objects.hash(name, startPage, target);
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because only strings and an int are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeInt(startPage);
        dest.writeString(target);
    }
}
