package com.misarel.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers for picked pictures.
 */
public class Graphic {

	/** Compressed images are kept at or under this size where the quality floor allows. */
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * The image after JPEG compression, decoded back to a bitmap.
	 */
	public static Bitmap compressImage(Bitmap image) {
		byte[] data = compressImageToBytes(image);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * JPEG bytes of the image, lowering the quality from 100 in steps of 10 (down to 10) until
	 * they fit in 100KB.
	 */
	public static byte[] compressImageToBytes(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > MAX_BYTES && quality > 10) {
			quality -= 10;
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}

	/**
	 * File path of a picked image: a file uri gives its path, a media uri (or a media document)
	 * the file path the media store holds for it, or null when none is found.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] args = null;
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// Document ids look like "image:42".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = MediaStore.Images.Media._ID + "=?";
			args = new String[] { split[1] };
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
