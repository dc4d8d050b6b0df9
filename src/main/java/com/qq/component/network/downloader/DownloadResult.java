/*
 * Carries the outcome of one download and moves it across process boundaries as a Parcelable. It
 * bundles three nested Parcelables: Status for state and result value, Process for byte counts,
 * and Content for response metadata. Beside these it holds the URL, file path, MIME type and MD5.
 * writeToParcel and the Parcel constructor must keep the same order: url, filePath, status,
 * process, content, mimeType, md5. Only these are written, so the session, Content.data and
 * Status.error come back null after a round trip.
 */
package com.qq.component.network.downloader;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qq.component.network.utils.AssertUtils;

public final class DownloadResult implements Parcelable
{
    private String url;
    private String filePath;
    private String mimeType;
    private String md5;

    private Status status = new Status();
    private Process process = new Process();
    private Content content = new Content();

    /**
     * Attached through setSession and never parcelled.
     */
    private DownloadSession session;

    public DownloadResult(String url)
    {
        // A result must name a non-empty URL.
        AssertUtils.assertTrue(!TextUtils.isEmpty(url));
        this.url = url;
    }

    public DownloadResult(Parcel input)
    {
        // With no parcel, the object keeps its default Status, Process and Content and a null url.
        if (input == null)
        {
            return;
        }

        url = input.readString();
        filePath = input.readString();

        // Each part is read through its CREATOR in the order writeToParcel wrote it; swapping any
        // two reads would misread every later field.
        status = (Status) Status.CREATOR.createFromParcel(input);
        process = (Process) Process.CREATOR.createFromParcel(input);
        content = (Content) Content.CREATOR.createFromParcel(input);

        mimeType = input.readString();
        md5 = input.readString();
    }

    public Content getContent()
    {
        return content;
    }

    public Process getProcess()
    {
        return process;
    }

    public Status getStatus()
    {
        return status;
    }

    public final String getUrl()
    {
        return url;
    }

    /**
     * Clears status, progress and content for reuse while keeping url, filePath, mimeType and md5.
     */
    public void reset()
    {
        status.reset();
        process.reset();
        content.reset();
    }

    public final void setSession(DownloadSession session)
    {
        this.session = session;
    }

    public final void setFilePath(String path)
    {
        filePath = path;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public final void setMimeType(String type)
    {
        mimeType = type;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        if (out == null)
        {
            return;
        }

        out.writeString(url);
        out.writeString(filePath);

        // Written without class names so the CREATORs can read them back directly
        status.writeToParcel(out, 0);
        process.writeToParcel(out, 0);
        content.writeToParcel(out, 0);

        out.writeString(mimeType);
        out.writeString(md5);
    }

    public static final Parcelable.Creator CREATOR = new ResultCreator();

    /**
     * Lifecycle state plus a result value. The is-methods read state 1 as downloading, 2 as
     * finished and 3 as stopped. A new or reset Status is finished with value 1.
     */
    public static final class Status implements Parcelable
    {
        public int state = 2;
        public int value = 1;
        public Throwable error = null;
        public int flags;

        public Status()
        {
        }

        public Status(Parcel input)
        {
            if (input == null)
            {
                return;
            }

            // Reads state, value and flags in writeToParcel's order; error is not parcelled.
            state = input.readInt();
            value = input.readInt();
            flags = input.readInt();
        }

        public int getValue()
        {
            // The value only counts once the status is finished: state 1 with value 4, for
            // example, yields 0.
            return isFinished() ? value : 0;
        }

        public final void reset()
        {
            state = 2;
            value = 1;
            error = null;
            flags = 0;
        }

        public final void setValue(int value)
        {
            // Setting a value also marks the status finished.
            state = 2;
            this.value = value;
        }

        public final void setError(Throwable e)
        {
            // An error finishes the status with value 4 and keeps the cause for callers.
            state = 2;
            value = 4;
            error = e;
        }

        public boolean isDownloading()
        {
            return state == 1;
        }
    
        public final void start()
        {
            // Only start moves state to 1; state 3 can come only from a direct write to the public
            // field.
            state = 1;
        }

        public boolean isFinished()
        {
            return state == 2;
        }

        public final boolean isStopped()
        {
            return state == 3;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            if (out == null)
            {
                return;
            }

            out.writeInt(state);
            out.writeInt(value);
            out.writeInt(this.flags);
        }

        public static final Parcelable.Creator CREATOR = new StatusCreator();
    }

    /**
     * Byte progress of a download, with remaining derived as total minus downloaded.
     */
    public static final class Process implements Parcelable
    {
        public long downloaded;
        public long total;
        public long remaining;

        public void reset()
        {
            downloaded = 0;
            total = 0;
            remaining = 0;
        }
    
        public void update(long downloaded, long total)
        {
            // Recomputes remaining from both inputs: downloaded 300 of total 1000 leaves remaining
            // 700, and a total below downloaded gives a negative remaining.
            this.downloaded = downloaded;
            this.total = total;
            this.remaining = total - downloaded;
        }

        Process()
        {
        }

        public Process(Parcel input)
        {
            if (input == null)
            {
                return;
            }

            // Reads the three longs in writeToParcel's order.
            downloaded = input.readLong();
            total = input.readLong();
            remaining = input.readLong();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            if (out == null)
            {
                return;
            }

            out.writeLong(downloaded);
            out.writeLong(total);
            out.writeLong(remaining);
        }

        public static final Parcelable.Creator CREATOR = new ProcessCreator();
    }

    /**
     * Response metadata: encoding, content type, offset, length, timestamp, a completion flag, an
     * ETag, and a data object that is not parcelled.
     */
    public static final class Content implements Parcelable
    {
        public String encoding;
        public String contentType;
        public long offset;
        public long length;
        public long timestamp;
        public boolean complete;
        public Object data;
        public String etag;

        public void reset()
        {
            encoding = null;
            contentType = null;
            offset = 0;
            length = 0;
            // Reset uses -1 for the timestamp, while a newly built Content starts at 0.
            timestamp = -1;
            complete = false;
            data = null;
            etag = null;
        }

        Content()
        {
        }

        public Content(Parcel input)
        {
            if (input == null)
            {
                return;
            }

            encoding = input.readString();
            contentType = input.readString();
            offset = input.readLong();
            length = input.readLong();
            timestamp = input.readLong();
            // complete travels as an int; 1 means true and any other value reads as false.
            complete = input.readInt() == 1;
            etag = input.readString();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
        {
            if (out == null)
            {
                return;
            }

            out.writeString(encoding);
            out.writeString(contentType);
            out.writeLong(offset);
            out.writeLong(length);
            out.writeLong(timestamp);
            out.writeInt(complete ? 1 : 0);
            out.writeString(etag);
        }

        public static final Parcelable.Creator CREATOR = new ContentCreator();
    }
}
