package app.listener;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lannotro.vendas.VMApp;

import java.net.HttpURLConnection;
import java.net.URL;

import app.sms.ApiClient;

/**
 * Connection checks used before the jobs that talk to the web panel.
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	/** True when the device has a connected network. */
	public static boolean isConnected() {
		try {
			ConnectivityManager manager = (ConnectivityManager) VMApp.instance.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				return false;
			}
			NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/** The licence, activation and sign-up checks call it under these names. */
	public static boolean isOnline() {
		return isConnected();
	}

	public static boolean isInternetAvailable() {
		return isConnected();
	}

	/**
	 * True when there is a network and the web panel's address answers an HTTP request (any
	 * status code counts as an answer). Runs network I/O: call it off the main thread.
	 */
	public static boolean isServerReachable() {
		if (!isConnected()) {
			return false;
		}
		HttpURLConnection connection = null;
		try {
			Uri base = ApiClient.baseUri().build();
			connection = (HttpURLConnection) new URL(base.toString()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestMethod("HEAD");
			return connection.getResponseCode() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static boolean isServiceAvailable() {
		return isServerReachable();
	}
}
