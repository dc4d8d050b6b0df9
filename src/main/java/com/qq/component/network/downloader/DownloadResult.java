package com.qq.component.network.downloader;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qq.component.network.utils.AssertUtils;

/**
 * Outcome of one download: status, progress and content, in Parcelable form.
 */
public final class DownloadResult implements Parcelable
{
    private String url;
    private String filePath;
    private String mimeType;
    private String md5;

    private DownloadResult$Status status = new DownloadResult$Status();
    private DownloadResult$Process process = new DownloadResult$Process();
    private DownloadResult$Content content = new DownloadResult$Content();

    /**
     * Not parceled; null in a copy read from a Parcel.
     */
    private DownloadSession session;

    public DownloadResult(String url)
    {
        // The url must be non-empty.
        AssertUtils.assertTrue(!TextUtils.isEmpty(url));
        this.url = url;
    }

    /**
     * Reads in the same order writeToParcel writes; a null Parcel gives a null url and default
     * status, progress and content.
     */
    public DownloadResult(Parcel input)
    {
        if (input == null)
        {
            return;
        }

        url = input.readString();
        filePath = input.readString();

        status = (DownloadResult$Status) DownloadResult$Status.CREATOR.createFromParcel(input);
        process = (DownloadResult$Process) DownloadResult$Process.CREATOR.createFromParcel(input);
        content = (DownloadResult$Content) DownloadResult$Content.CREATOR.createFromParcel(input);

        mimeType = input.readString();
        md5 = input.readString();
    }

    public DownloadResult$Content getContent()
    {
        return content;
    }

    public DownloadResult$Process getProcess()
    {
        return process;
    }

    public DownloadResult$Status getStatus()
    {
        return status;
    }

    public final String getUrl()
    {
        return url;
    }

    /**
     * Clears status, progress and content but keeps url, file path, MIME type and session.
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

        // Order must match the Parcel constructor.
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
}
