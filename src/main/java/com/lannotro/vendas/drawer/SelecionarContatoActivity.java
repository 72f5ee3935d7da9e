/*
 * Builds the picker screen in code: a search field over a list. It loads all contacts once into
 * contatos and copies into the adapter only those whose accent-free, lower-case name contains the
 * typed text. A tap then looks up that contact's phone numbers and e-mails and finishes with them
 * as the result.
 */
package com.lannotro.vendas.drawer;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Contact picker of the company lists (HomeLstEmpresasActivity/HomeLstEmpresasActivity2, request
 * code 103). It lists the phone's contacts, filtered by the typed text, and returns the chosen one
 * as extras: the contact id under ContactsContract.CommonDataKinds.Phone._ID (long), "displayName",
 * "phoneNumber" and "emails" (several values joined by ";"). The caller must hold READ_CONTACTS.
 */
public class SelecionarContatoActivity extends AppCompatActivity {

	/**
	 * toString returns the name because ArrayAdapter with simple_list_item_1 displays each item's
	 * toString.
	 */
	public static class Contato {
		public long id;
		public String displayName = "";

		@Override
		public String toString() {
			return displayName;
		}
	}

	/**
	 * The full list from the provider; the adapter holds only the filtered subset.
	 */
	public final List<Contato> contatos = new ArrayList<>();
	public ArrayAdapter<Contato> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Selecionar contato");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText search = new EditText(this);
		search.setHint("Pesquisar");
		search.setSingleLine(true);
		layout.addView(search);
		ListView listView = new ListView(this);
		// Height 0 with weight 1 lets the list fill all the space below the search field.
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(layout);

		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<Contato>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				returnContact(adapter.getItem(position));
			}
		});
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit filters from the full list again, so deleting characters widens the
				// result.
				filter(s.toString());
			}
		});

		// Contacts are loaded first, then an empty filter copies every one of them into the
		// adapter.
		loadContacts();
		filter("");
	}

	public void loadContacts() {
		contatos.clear();
		// Sorted by name ignoring case. try-with-resources closes the cursor, and a null cursor
		// leaves the list empty.
		try (Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
				null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC")) {
			if (cursor == null) return;
			while (cursor.moveToNext()) {
				Contato c = new Contato();
				c.id = cursor.getLong(0);
				// A null name becomes "", so normalize and the list never see null.
				c.displayName = cursor.isNull(1) ? "" : cursor.getString(1);
				contatos.add(c);
			}
		} catch (SecurityException e) {
			// Without READ_CONTACTS the list simply stays empty.
			e.printStackTrace();
		}
	}

	/**
	 * NFD splits an accented letter into its base letter and a mark. Removing \p{M} and
	 * lowercasing turns "José" into "jose", so typing "JOSE" or "josé" both match.
	 */
	public static String normalize(String text) {
		String n = Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD);
		return n.replaceAll("\\p{M}", "").toLowerCase();
	}

	public void filter(String text) {
		// The typed text is trimmed and normalized like the names; an empty key keeps every
		// contact.
		String key = normalize(text.trim());
		adapter.clear();
		for (Contato c : contatos) {
			if (key.isEmpty() || normalize(c.displayName).contains(key)) {
				adapter.add(c);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Collects the distinct, non-empty values of one column from the rows whose contactColumn
	 * equals the id, in provider order. A number stored twice is kept once.
	 */
	public List<String> queryValues(android.net.Uri uri, String column, String contactColumn, long contactId) {
		List<String> values = new ArrayList<>();
		ContentResolver resolver = getContentResolver();
		try (Cursor cursor = resolver.query(uri, new String[]{column}, contactColumn + " = ?",
				new String[]{String.valueOf(contactId)}, null)) {
			if (cursor == null) return values;
			while (cursor.moveToNext()) {
				String value = cursor.getString(0);
				if (!TextUtils.isEmpty(value) && !values.contains(value)) values.add(value);
			}
		} catch (SecurityException e) {
			// Without permission, whatever was read before the exception is returned.
			e.printStackTrace();
		}
		return values;
	}

	public void returnContact(Contato contato) {
		// A null item does nothing and keeps the screen open.
		if (contato == null) return;
		List<String> phones = queryValues(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contato.id);
		List<String> emails = queryValues(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.CONTACT_ID, contato.id);
		Intent data = new Intent();
		data.putExtra(ContactsContract.CommonDataKinds.Phone._ID, contato.id);
		data.putExtra("displayName", contato.displayName);
		// Values are joined with ";", so two numbers give "n1;n2" and none gives an empty string.
		data.putExtra("phoneNumber", TextUtils.join(";", phones));
		data.putExtra("emails", TextUtils.join(";", emails));
		setResult(RESULT_OK, data);
		// RESULT_OK with the extras is set before finish, which hands them to the caller.
		finish();
	}
}
