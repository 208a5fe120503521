/*
 * A plugin that lets the host app scan barcodes and produce QR code images. scanSingle and
 * scanMultiple record the chosen style and start the matching capture activity for a result.
 * onActivityResult uses that stored style to decide what to report. createQrCode runs
 * synchronously and returns an encoded bitmap string through the plugin callback.
 */
package com.ai.ipu.scan.func;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.ui.image.MobileGraphics;
import com.ai.ipu.scan.activity.CaptureMultipleActivity;
import com.ai.ipu.scan.activity.CaptureSingleActivity;
import com.ai.ipu.scan.encoding.EncodingHandler;

import org.json.JSONArray;

/**
 * 功能描述：IPU-扫描插件
 */
public class IpuScan extends Plugin
{
	private enum ScanStyle{
		single,
		multiple,
		createQrCode
	}
	
	/**
	 * Set by each scan launcher before startActivityForResult, so onActivityResult knows which
	 * kind of scan returned.
	 */
	private ScanStyle scanStyle;
	private String scanResult;
	
	public IpuScan(IIpuMobile context)
	{
		super(context);
	}

	/**
	 * Description: 起动一次扫描activity
	 * @param args
	 * @throws Exception
	 */
	public void scanSingle(JSONArray args) throws Exception
	{
		this.scanSingle();
	}
	
	public void scanSingle()
	{
		scanStyle = ScanStyle.single;
		Intent intent = new Intent(context,CaptureSingleActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Description: 连续扫描
	 * @param args
	 * @throws Exception
	 */
	public void scanMultiple(JSONArray args) throws Exception
	{
		this.scanMultiple();
	}
	
	public void scanMultiple()
	{
		scanStyle = ScanStyle.multiple;
		Intent intent = new Intent(context,CaptureMultipleActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Description: 根据str字符串生成二维码 
	 * @param args
	 * @throws Exception
	 */
	public void createQrCode(JSONArray args) throws Exception
	{
		String str = args.getString(0);
		// When isNull reports the argument as null, no bitmap is built and no callback is made.
		if(!isNull(str))
		{
			// The QR image is always requested at 350 by 350, whatever the caller needs.
			Bitmap bitmap = EncodingHandler.createQRCode(str,350);
			String bitmapStr=MobileGraphics.bitmapToString(bitmap);
			callback(bitmapStr);
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Cancelled or failed captures produce no callback at all.
		if(resultCode==Activity.RESULT_OK)
		{
			switch (scanStyle) {
			case single:
				// Both scan styles read the same "CALLBACK_RESULT" extra and pass it straight back
				// to the caller.
				scanResult = intent.getExtras().getString("CALLBACK_RESULT");
				callback(scanResult);
				break;
			case multiple:
				scanResult = intent.getExtras().getString("CALLBACK_RESULT");
				callback(scanResult);
				break;
			case createQrCode:

				break;
			default:
				break;
			}
		}
		
	}
	
}
