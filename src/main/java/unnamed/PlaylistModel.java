/*
 * Room entity for the playlists table that is also Parcelable. The parcel holds AbstractModel's
 * fields followed by numberTrack as an int. The Room constructor takes only id and name, leaving
 * the count at 0 until it is set.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import com.ralbenor.smartmusicplayer.ypylibs.model.AbstractModel;

/**
 * A user's playlist. The id and name come from AbstractModel; numberTrack is the number of
 * tracks in it, counted by the playlist queries. getSongCount and getSize read the same count.
 */
@Entity(tableName = "playlists", primaryKeys = {"id"}, ignoredColumns = {"image", "favorite"})
public class PlaylistModel extends AbstractModel {
    // Stored as the number_track column; ignoredColumns keeps the inherited image and favorite
    // fields out of the table.
    @ColumnInfo(name = "number_track")
    private int numberTrack;

    public PlaylistModel(long id, String name) {
        super(id, name, null);
    }

    // @Ignore keeps Room off this constructor, so Room builds rows with the id-and-name one.
    @Ignore
    protected PlaylistModel(Parcel in) {
        super(in);
        numberTrack = in.readInt();
    }

    public static final Parcelable.Creator<PlaylistModel> CREATOR = new Parcelable.Creator<PlaylistModel>() {
        @Override
        public PlaylistModel createFromParcel(Parcel in) {
            return new PlaylistModel(in);
        }

        @Override
        public PlaylistModel[] newArray(int size) {
            return new PlaylistModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getNumberTrack() {
        return numberTrack;
    }

    public void setNumberTrack(int numberTrack) {
        this.numberTrack = numberTrack;
    }

    public int getSongCount() {
        return numberTrack;
    }

    public long getSize() {
        return numberTrack;
    }

    public void setSize(long size) {
        // Narrowed to int, the type of the stored count.
        this.numberTrack = (int) size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, the order in which the Parcel constructor reads them
        // back.
        dest.writeInt(numberTrack);
    }
}
