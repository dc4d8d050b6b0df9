/*
 * Rebuilds StrategyInfo objects from a Parcel for Android's Parcelable machinery. createFromParcel
 * and newArray delegate to typed helpers.
 */
package com.qq.component.network.downloader.strategy;

import android.os.Parcel;
import android.os.Parcelable;

class StrategyInfoCreator
  implements Parcelable.Creator
{
  public DownloadGlobalStrategy.StrategyInfo parseInfo(Parcel parcel)
  {
    return new DownloadGlobalStrategy.StrategyInfo(parcel);
  }

  public DownloadGlobalStrategy.StrategyInfo[] newInfoArray(int size)
  {
    return new DownloadGlobalStrategy.StrategyInfo[size];
  }

  @Override
  public Object createFromParcel(Parcel parcel)
  {
    return parseInfo(parcel);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newInfoArray(size);
  }
}
