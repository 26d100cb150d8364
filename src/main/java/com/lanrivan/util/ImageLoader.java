package com.lanrivan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Carga imágenes de internet para las filas de una lista: descarga en hilos aparte, guarda las
 * imágenes en una caché en memoria y las pone en su ImageView en el hilo principal, solo si la
 * fila (reciclada) sigue esperando esa misma URL.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	/**
	 * 15000 ms, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;
	/** Tamaño de la caché en memoria, en bytes; compartida por todas las listas. */
	private static final int TAMANO_CACHE = 4 * 1024 * 1024;

	/**
	 * Static, so every ImageLoader shares one cache. sizeOf must count bytes to match
	 * TAMANO_CACHE: a 400x400 ARGB_8888 bitmap is 640000 bytes, so about 6 fit in 4194304.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(TAMANO_CACHE) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * At most 3 downloads run at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService hilos = Executors.newFixedThreadPool(3);
	/**
	 * Views may only be touched on the main thread, so results are posted through this handler.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** La URL que espera cada ImageView ahora mismo. */
	private final Map<ImageView, String> vistas = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
	}

	/**
	 * Pone la imagen de la caché si ya está; si no, pone el recurso placeholder y descarga la
	 * imagen. Si la descarga falla se queda el placeholder.
	 */
	public void displayImage(String url, Context context, ImageView imageView, int placeholder) {
		// The URL is recorded first, so any pending download for this recycled view is dropped. A
		// null URL leaves only the placeholder and drops every pending download.
		vistas.put(imageView, url);
		Bitmap bitmap = (url != null) ? cache.get(url) : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholder);
		if (url != null) {
			hilos.submit(new CargaImagen(url, imageView));
		}
	}

	private boolean esperaOtraImagen(ImageView imageView, String url) {
		String esperada = vistas.get(imageView);
		// Also true when the view is no longer in the weak map.
		return esperada == null || !esperada.equals(url);
	}

	private static Bitmap descargar(String url) {
		HttpURLConnection conexion = null;
		try {
			conexion = (HttpURLConnection) new URL(url).openConnection();
			conexion.setConnectTimeout(TIMEOUT);
			conexion.setReadTimeout(TIMEOUT);
			// HttpURLConnection does not follow redirects that change protocol, such as http to
			// https; those end as non-200 responses.
			conexion.setInstanceFollowRedirects(true);
			if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conexion.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, and the placeholder stays.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "No se pudo cargar " + url + ": " + e);
			return null;
		} finally {
			if (conexion != null) {
				conexion.disconnect();
			}
		}
	}

	private class CargaImagen implements Runnable {
		private final String url;
		private final ImageView imageView;

		CargaImagen(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// The check before downloading skips the fetch if the row has already moved on.
			if (esperaOtraImagen(imageView, url)) {
				return;
			}
			final Bitmap bitmap = descargar(url);
			if (bitmap == null) {
				return;
			}
			// Cached even if the view moved on, so a later request hits the cache. A URL requested
			// twice before its download finishes is fetched twice.
			cache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread, since the row may have been recycled
					// during the download.
					if (!esperaOtraImagen(imageView, url)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
