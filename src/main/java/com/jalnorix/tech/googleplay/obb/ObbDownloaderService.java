/*
 * Configures the expansion downloader service with the licensing public key and salt held by
 * GooglePlayLicensing.
 */
package com.jalnorix.tech.googleplay.obb;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.jalnorix.tech.googleplay.GooglePlayLicensing;

public class ObbDownloaderService extends DownloaderService
{
	public String getPublicKey() {
    return GooglePlayLicensing.BASE64_PUBLIC_KEY;
  }
  
  public byte[] getSALT() {
    return GooglePlayLicensing.SALT;
  }
  
  /**
   * Supplies the alarm receiver class name the base service asks for.
   */
  @Override
  public String getAlarmReceiverClassName() {
    return ObbDownloaderAlarmReceiver.class.getName();
  }
}
