/*
 * Holds the state of one download and lets Android pass it between components as a Parcelable. The
 * state is its URL, attempt count, expected and received byte counts, final file name, status and
 * temporary path. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, so adding or reordering a field means changing both together. Only the URL is set
 * at construction; every other field keeps its Java default until its setter runs.
 */
package com.galbevel.connect.core.internal.filemanager.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.d.c.CharPermutation;
import com.galbevel.connect.core.internal.filemanager.download.state.DownloadObserver;

public final class DownloadInfo implements Parcelable {
    /**
     * The url to download from
     */
    private String url;
    /**
     * Number of attempts to download the url
     */
    private int attempts;
    /**
     * The total number of bytes expected for the file
     */
    private long totalBytes;
    /**
     * Number of bytes downloaded so far
     */
    private long downloadedBytes;
    /**
     * The final file name for the url
     */
    private String fileName;
    /**
     * The {@link com.galbevel.connect.core.internal.filemanager.download.state.DownloadObserver}
     * current status
     */
    private DownloadObserver status;
    /**
     * The temporal file name where info is being saved meanwhile downloading
     */
    private String tempPath;
    /**
     * Android uses this to rebuild instances from a parcel through the protected constructor;
     * newArray only allocates, leaving every slot null.
     */
    public static final Creator<DownloadInfo> CREATOR = new Creator() {
        @Override
        public DownloadInfo createFromParcel(final Parcel in) {
            return new DownloadInfo(in);
        }

        @Override
        public DownloadInfo[] newArray(final int size) {
            return new DownloadInfo[size];
        }
    };

    public DownloadInfo(final String url) {
        super();
        this.url = url;
    }

    /**
     * Read order must match writeToParcel: string, int, long, long, string, int status code,
     * string.
     */
    protected DownloadInfo(final Parcel in) {
        super();
        url = in.readString();
        attempts = in.readInt();
        totalBytes = in.readLong();
        downloadedBytes = in.readLong();
        fileName = in.readString();
        // The status travels as its integer code and is mapped back through
        // DownloadObserver.fromCode.
        status = DownloadObserver.fromCode(in.readInt());
        tempPath = in.readString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(attempts);
        dest.writeLong(totalBytes);
        dest.writeLong(downloadedBytes);
        dest.writeString(fileName);
        // A null status is written as code 0, so what it reads back as depends on how fromCode
        // maps 0.
        dest.writeInt(status != null ? status.getCode() : 0);
        dest.writeString(tempPath);
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written into the parcel, hence 0.
        return 0;
    }

    public final String getUrl() {
        return url;
    }

    public final void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public final long getTotalBytes() {
        return totalBytes;
    }

    public final void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public final long getDownloadedBytes() {
        return downloadedBytes;
    }

    public final void setDownloadedBytes(long downloadedBytes) {
        // Nothing ties this count to totalBytes, so callers must keep the two consistent.
        this.downloadedBytes = downloadedBytes;
    }

    public final String getFileName() {
        return fileName;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final DownloadObserver getStatus() {
        return status;
    }

    public final void setStatus(DownloadObserver status) {
        this.status = status;
    }

    public final String getTempPath() {
        return tempPath;
    }

    public final void setTempPath(final String tempPath) {
        this.tempPath = tempPath;
    }

    @Override
    public final String toString() {
        // Each field is preceded by a label returned by unscramble. The URL, file name and
        // temporary path are quoted, and the text closes with a brace.
        return (new StringBuilder())
                .append(unscramble("").intern()).append(url).append('\'')
                .append(unscramble("").intern()).append(attempts)
                .append(unscramble("").intern()).append(totalBytes)
                .append(unscramble("").intern()).append(downloadedBytes)
                .append(unscramble("").intern()).append(fileName).append('\'')
                .append(unscramble("").intern()).append(status)
                .append(unscramble("").intern()).append(tempPath).append('\'').append('}').toString();
    }

    private static long xorSeed = 6193369506910113591L;

    /**
     * Permutes the characters with CharPermutation under xorSeed. Each character from index 4 on
     * is then XORed with one of the first four and a term built from its position and the seed.
     * Only the characters after those first four are returned.
     */
    private static String unscramble(String param) {
        char buffer[] = (char[]) param.toCharArray();
        char others[] = CharPermutation.permute(xorSeed, buffer);
        for (int i = 4; i < others.length; i++) {
            others[i] = (char) (others[i] ^ others[i % 4] ^ (i - 4) * xorSeed);
        }
        return new String(others, 4, others.length - 4);
    }
}
