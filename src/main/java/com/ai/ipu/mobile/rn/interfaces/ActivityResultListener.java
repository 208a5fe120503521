/*
 * The callback contract that RnModule implements to receive activity results.
 */
package com.ai.ipu.mobile.rn.interfaces;

import android.content.Intent;

public interface ActivityResultListener
{

	void onActivityResult(int requestCode, int resultCode, Intent intent);
	
}
