/*
 * Groups the current profile's accounts by their trimmed motivacao text and serves the selected
 * group's accounts, ids and user ids to the finance screens. Each instance holds a group name, an
 * optional type and the filtered list contas, which the instance list methods read. find,
 * getOtherProfileIds, getOutrasContas and allIds instead query the database again through
 * loadAccounts. contas is rebuilt only by reload or setGroup, so one of them must run after grupo
 * or tipo change.
 */
package app.core.period;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;
import com.lannotro.vendas.global.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.sales.db.DatabaseHelper;

/**
 * The accounts the finance screens work on: a group key and the accounts, account ids and user
 * ids that belong to it. The group of an account is its "perfil" text (Conta.motivacao); "" or
 * defaultAccountKey() stands for every account. The statics read the accounts and tell the
 * screens, by local broadcast, that accounts or entries changed.
 */
public class AccountLoader {
	/** Broadcast action sent when accounts or their entries changed. */
	public static final String ACTION_CHANGED = "com.lannotro.vendas.CHANGE_CONTAS";

	private static List<Conta> allAccounts;
	private static final Set<String> dirtyScreens = new LinkedHashSet<String>();

	public String grupo;
	public String tipo = "";
	public long groupId = 0;
	private List<Conta> contas;
	/** The group names to choose from: defaultAccountKey() first, then each account group. */
	public List<String> groups = new ArrayList<String>();
	/** The accounts of each group; defaultAccountKey() holds every account. */
	public Map<String, List<Conta>> contasByAccount = new LinkedHashMap<String, List<Conta>>();

	public AccountLoader(String grupo) {
		this.grupo = grupo == null ? "" : grupo;
		reload();
	}

	public AccountLoader(List<Conta> contas) {
		this.grupo = "";
		// The list is copied, so later changes to the caller's list do not reach this loader. No
		// database read happens here; a later reload or setGroup replaces the list with database
		// accounts.
		this.contas = new ArrayList<Conta>(contas);
		indexGroups(this.contas);
	}

	// ---------------------------------------------------------------- instance

	/** Reads the group's accounts again from the database. */
	public void reload() {
		List<Conta> all = loadAccounts();
		indexGroups(all);
		// Order matters: indexGroups fills groups from every account before contas is narrowed, so
		// the menu still lists all groups.
		contas = isAllGroups(grupo) ? all : find(grupo);
		// Filters the already narrowed contas, so the result matches both the group and the type.
		if (!tipo.isEmpty()) contas = getContasByTipo(tipo);
	}

	/** Fills groups and contasByAccount from the accounts. */
	private void indexGroups(List<Conta> all) {
		Map<String, List<Conta>> byGroup = new LinkedHashMap<String, List<Conta>>();
		// The default key gets every account, including those with empty group text, which appear
		// under no other key.
		byGroup.put(defaultAccountKey(), new ArrayList<Conta>(all));
		for (Conta conta : all) {
			String name = groupOf(conta);
			// Skipped so that an account whose group text equals the default key's title is not
			// listed twice under that key.
			if (name.isEmpty() || name.equals(defaultAccountKey())) {
				continue;
			}
			List<Conta> list = byGroup.get(name);
			if (list == null) {
				list = new ArrayList<Conta>();
				byGroup.put(name, list);
			}
			list.add(conta);
		}
		contasByAccount = byGroup;
		// LinkedHashMap keeps the default key first, then each group in the order its first
		// account appears. Example: accounts A "Loja", B " Loja " and C with null motivacao give
		// groups [default, "Loja"]. "Loja" holds A and B, while the default key holds A, B and C.
		groups = new ArrayList<String>(byGroup.keySet());
	}

	private static String groupOf(Conta conta) {
		return conta.motivacao == null ? "" : conta.motivacao.trim();
	}

	private static boolean isAllGroups(String name) {
		return name == null || name.trim().isEmpty() || name.equals(defaultAccountKey());
	}

	/** The accounts of the named group (a new list; every account for the default key). */
	public List<Conta> find(String name) {
		if (isAllGroups(name)) {
			return loadAccounts();
		}
		List<Conta> found = new ArrayList<Conta>();
		for (Conta conta : loadAccounts()) {
			// Both sides are trimmed, so " Loja" finds accounts whose motivacao is "Loja "; the
			// match is case-sensitive.
			if (name.trim().equals(groupOf(conta))) {
				found.add(conta);
			}
		}
		return found;
	}

	/** The account with this name (ignoring case) in the named group, or null. */
	public Conta findConta(String group, String nome) {
		for (Conta conta : find(group)) {
			// Only the account's name is trimmed; nome is compared as passed, apart from case.
			if (conta.nome != null && conta.nome.trim().equalsIgnoreCase(nome)) {
				return conta;
			}
		}
		return null;
	}

	/** Switches to another group and reloads its accounts. */
	public void setGroup(String name) {
		this.grupo = name == null ? "" : name;
		reload();
	}

	/** True when the loader covers every account, so no other profile is left to report. */
	public boolean isCurrentProfile() {
		// Also true for a named group that happens to hold every account, since then no account
		// lies outside it.
		return isAllGroups(grupo) || getOtherProfileIds().isEmpty();
	}

	/** Ids of the accounts outside the current group (none when it covers every account). */
	public List<Long> getOtherProfileIds() {
		List<Long> ids = new ArrayList<Long>();
		if (isAllGroups(grupo)) {
			return ids;
		}
		for (Conta conta : loadAccounts()) {
			if (!grupo.trim().equals(groupOf(conta))) {
				ids.add(conta.id);
			}
		}
		return ids;
	}

	/** Shows the group names in a popup under the anchor; the item title is the group name. */
	public void showMenu(View anchor, PopupMenu.OnMenuItemClickListener listener) {
		PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
		for (int i = 0; i < groups.size(); i++) {
			// Item id and order are the index in groups, so a listener can map an item id back
			// with groups.get(id).
			popup.getMenu().add(Menu.NONE, i, i, groups.get(i));
		}
		popup.setOnMenuItemClickListener(listener);
		popup.show();
	}

	public List<Conta> getContas() {
		return contas;
	}

	public List<Conta> getAllContas() {
		return loadAccounts();
	}

	public List<Conta> getContasByTipo(String tipoConta) {
		List<Conta> found = new ArrayList<Conta>();
		for (Conta conta : contas) {
			if (tipoConta == null || tipoConta.isEmpty() || tipoConta.equals(conta.tipoConta)) {
				found.add(conta);
			}
		}
		return found;
	}

	/** The accounts outside the given group. */
	public List<Conta> getOutrasContas(String otherGroup) {
		List<Conta> found = new ArrayList<Conta>();
		for (Conta conta : loadAccounts()) {
			// A null group keeps every account. Otherwise, accounts whose trimmed group equals the
			// trimmed name are dropped, so "" drops only accounts with empty group text.
			if (otherGroup == null || !otherGroup.trim().equals(groupOf(conta))) {
				found.add(conta);
			}
		}
		return found;
	}

	public List<Long> getAccountIds() {
		List<Long> ids = new ArrayList<Long>();
		for (Conta conta : contas) {
			ids.add(conta.id);
		}
		return ids;
	}

	/** The users (profiles) owning the group's accounts; the current profile when there are none. */
	public List<Long> getUserIds() {
		Set<Long> ids = new LinkedHashSet<Long>();
		for (Conta conta : contas) {
			ids.add((long) conta.idPerfil);
		}
		if (ids.isEmpty()) {
			// For an empty group this falls back to the database helper's current profileId, so
			// the result is never empty.
			ids.add(DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).profileId);
		}
		return new ArrayList<Long>(ids);
	}

	// The five lists of the finance summary: accounts and cards that are added to the balance
	// ("somar"), those that are not, and the savings goals (sonhos).
	public List<Long> getSummedAccountIds() { return idsWhere(false, true, false); }

	public List<Long> getSummedCardIds() { return idsWhere(true, true, false); }

	public List<Long> getUnsummedAccountIds() { return idsWhere(false, false, false); }

	public List<Long> getUnsummedCardIds() { return idsWhere(true, false, false); }

	public List<Long> getDreamIds() {
		List<Long> ids = new ArrayList<Long>();
		for (Conta conta : contas) {
			if (conta.isObjetivo()) {
				ids.add(conta.id);
			}
		}
		return ids;
	}

	private List<Long> idsWhere(boolean cards, boolean summed, boolean dreams) {
		List<Long> ids = new ArrayList<Long>();
		for (Conta conta : contas) {
			// An account must match both flags, and callers pass dreams false, so goals never
			// appear here. Example: getSummedCardIds keeps an account with isCartao() true,
			// isObjetivo() false and somar "S". The same account with somar "N" or null goes to
			// getUnsummedCardIds.
			if (conta.isObjetivo() != dreams || conta.isCartao() != cards) {
				continue;
			}
			if ("S".equals(conta.somar) == summed) {
				ids.add(conta.id);
			}
		}
		return ids;
	}

	/** Ids of every account of the profile, whatever the group. */
	public List<Long> allIds() {
		List<Long> ids = new ArrayList<Long>();
		for (Conta conta : loadAccounts()) {
			ids.add(conta.id);
		}
		return ids;
	}

	public String getTipoConta() {
		return tipo;
	}

	// ---------------------------------------------------------------- statics

	/**
	 * Every account of the current profile, in display order, read afresh: accounts saved by any
	 * screen (e.g. the account dialog, which drops no cache) show at once.
	 */
	public static synchronized List<Conta> loadAccounts() {
		allAccounts = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getContas();
		return new ArrayList<Conta>(allAccounts);
	}

	/** Account kinds for loadAccounts(String, int), added together: bank/cash accounts, cards, savings goals. */
	public static final int KIND_ACCOUNTS = 1;
	public static final int KIND_CARDS = 2;
	public static final int KIND_DREAMS = 4;

	/**
	 * The accounts of the group (""/default key = every group) whose kind is in kinds
	 * (KIND_ACCOUNTS | KIND_CARDS | KIND_DREAMS; 0 = every kind).
	 */
	public static List<Conta> loadAccounts(String group, int kinds) {
		List<Conta> found = new ArrayList<Conta>();
		for (Conta conta : loadAccounts()) {
			if (!isAllGroups(group) && !group.trim().equals(groupOf(conta))) {
				continue;
			}
			// A card that is also a goal counts as a card, and kinds is a set of bit flags.
			// Example: kinds 3 (accounts and cards) keeps a card, since 3 & 2 = 2, and drops a
			// goal, since 3 & 4 = 0.
			int kind = conta.isCartao() ? KIND_CARDS : conta.isObjetivo() ? KIND_DREAMS : KIND_ACCOUNTS;
			if (kinds == 0 || (kinds & kind) != 0) {
				found.add(conta);
			}
		}
		return found;
	}

	public static synchronized void clearCache() {
		allAccounts = null;
	}

	/** Drops the cache and tells the screens that accounts or entries changed. */
	public static void refresh() {
		clearCache();
		// Sent asynchronously, so receivers run later on the main thread, not inside this call.
		broadcastAction(ACTION_CHANGED);
	}

	/** A screen (by its simple class name) that must reload when it shows again. */
	public static synchronized void markDirty(String screen) {
		dirtyScreens.add(screen);
		// The screen name doubles as the broadcast action. A receiver registered for that name
		// hears it at once, and consumeDirty covers a screen that was not listening.
		broadcastAction(screen);
	}

	/** True once after the screen was marked dirty. */
	public static synchronized boolean consumeDirty(String screen) {
		return dirtyScreens.remove(screen);
	}

	public static void broadcastAction(String action) {
		Context context = VMApp.instance.getApplicationContext();
		BroadcastSender.getInstance(context).send(new Intent(action), false);
	}

	/** The key (and menu title) of the group that holds every account. */
	public static String defaultAccountKey() {
		// A resource string, so the key follows the device language; group texts equal to it are
		// treated as every account.
		return VMApp.getResourceString(R.string.todos);
	}

	/** Ids of accounts by id, for lookups. */
	public static Map<Long, Conta> accountsById() {
		Map<Long, Conta> byId = new HashMap<Long, Conta>();
		for (Conta conta : loadAccounts()) {
			byId.put(conta.id, conta);
		}
		return byId;
	}
}
