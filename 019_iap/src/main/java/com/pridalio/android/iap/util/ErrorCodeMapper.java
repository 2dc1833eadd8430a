package com.pridalio.android.iap.util;

public class ErrorCodeMapper {

	// Maps a store response code to the IAP result code; unknown codes map to 6.
	public static int mapErrorCode(int responseCode) {
		int resultCode;

		// Some store codes share a result: 9 and 1100 both give 5, and 1106 and 1119 both give
		// 103.
		switch (responseCode) {
			case 0:
				resultCode = 0;
				break;
			case 1:
				resultCode = 102;
				break;
			case 8:
				resultCode = 101;
				break;
			case 9:
			case 1100:
				resultCode = 5;
				break;
			case 1103:
				resultCode = 106;
				break;
			case 1106:
			case 1119:
				resultCode = 103;
				break;
			case 5024:
				resultCode = 104;
				break;
			case 5025:
				resultCode = 105;
				break;
			default:
				resultCode = 6;
		}
		return resultCode;
	}
}
