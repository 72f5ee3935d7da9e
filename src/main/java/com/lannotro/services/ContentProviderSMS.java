/*
 * Exposes the app's SQLite database through the Android content-provider interface, treating the
 * first path segment of each URI as the table name. Every write goes through the shared
 * DatabaseHelper instance and then notifies observers of that URI. Query attaches the same URI to
 * its cursor, so anything watching a table reloads after an insert, update or delete made here.
 */
package com.lannotro.services;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import app.sales.db.DatabaseHelper;
import app.sms.ProviderUris;

public class ContentProviderSMS extends ContentProvider {
	public boolean onCreate() {
		return true;
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db	=	DatabaseHelper.getInstance(getContext()).getWritableDatabase();
		// For a URI whose path is /sms the table is "sms"; any further segments are ignored.
		String tableName	=	uri.getPathSegments().get(0);
		int rowsDeleted		=	db.delete(tableName, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		
		return rowsDeleted;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db	=	DatabaseHelper.getInstance(getContext()).getWritableDatabase();
		// CONFLICT_REPLACE deletes an existing row that clashes on a unique or primary key and
		// inserts the new one, so repeated inserts of the same key act as upserts.
		long _id			=	db.insertWithOnConflict(uri.getPathSegments().get(0), null, values, 
															SQLiteDatabase.CONFLICT_REPLACE);
		getContext().getContentResolver().notifyChange(uri, null);
		
		// insertWithOnConflict returns -1 on failure, so the caller then gets null; on success the
		// new row id is appended to the request URI.
		return _id > 0 ? ContentUris.withAppendedId(uri, _id) : null;
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor	=	null;
		SQLiteDatabase db	=	DatabaseHelper.getInstance(getContext()).getReadableDatabase();
		
		// Only an exact match of this URI gets the join; its projection and selection may use the
		// ped and e aliases.
		if (uri.equals(ProviderUris.pedidosEmpresasUri)) {
			SQLiteQueryBuilder queryBuilder	=	new SQLiteQueryBuilder();
			queryBuilder.setTables("pedidos ped LEFT JOIN empresas e ON (ped.idempresa = e.idempresa)");
			cursor	=	queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		} else {
			cursor		=	db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
		}
		
		
		// Ties the cursor to notifyChange on this URI, the call every write method here makes.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db	=	DatabaseHelper.getInstance(getContext()).getWritableDatabase();
		String tableName	=	uri.getPathSegments().get(0);
		int rowsUpdated		=	db.update(tableName, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		
		return rowsUpdated;
	}

}
