package com.lannotro.vendas.pedido;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class RestoreDatabaseContentProvider extends ContentProvider{

	static final String PROVIDER_NAME = "com.lannotro.vendas.pedido.contentprovider";
	static final String URL = "content://" + PROVIDER_NAME + "/todos";
	/**
	 * CONTENT_URI is built from PROVIDER_NAME so the two cannot drift apart.
	 */
	static final Uri CONTENT_URI = Uri.parse(URL);

	public static final UriMatcher URI_MATCHER;

	// prepare to match content URIs
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(PROVIDER_NAME, "todos", 10);
		URI_MATCHER.addURI(PROVIDER_NAME, "todos", 20);
		URI_MATCHER.addURI(PROVIDER_NAME, "todos/#", 30);
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		uri.toString();
		throw new NullPointerException();
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
