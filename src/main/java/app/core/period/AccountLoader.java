package app.core.period;

import android.content.Context;
import android.content.Intent;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.dao.Conta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.sales.db.DatabaseHelper;

/**
 * The accounts the finance screens work on: a group key ("" = every account of the profile)
 * and the accounts, account ids and user ids that belong to it. The statics keep the loaded
 * accounts cached and tell the screens, by local broadcast, that accounts or entries changed.
 */
public class AccountLoader {
	/** Broadcast action sent when accounts or their entries changed. */
	public static final String ACTION_CHANGED = "com.lannotro.vendas.CHANGE_CONTAS";

	private static List<Conta> cache;
	private static final Set<String> dirtyScreens = new LinkedHashSet<String>();

	public String grupo;
	public String tipo = "";
	public long groupId = 0;
	private List<Conta> contas;

	public AccountLoader(String grupo) {
		this.grupo = grupo == null ? "" : grupo;
		reload();
	}

	public AccountLoader(List<Conta> contas) {
		this.grupo = "";
		this.contas = new ArrayList<Conta>(contas);
	}

	// ---------------------------------------------------------------- instance

	/** Reads the group's accounts again from the database. */
	public void reload() {
		List<Conta> all = loadAccounts();
		if (grupo.isEmpty()) {
			contas = all;
			return;
		}
		List<Conta> inGroup = new ArrayList<Conta>();
		for (Conta conta : all) {
			if (grupo.equals(conta.tipoConta) || grupo.equals(String.valueOf(conta.id))) {
				inGroup.add(conta);
			}
		}
		contas = inGroup;
	}

	public void load() {
		reload();
	}

	public List<Conta> getContas() {
		return contas;
	}

	public List<Conta> getAccounts() {
		return getContas();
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
			if (otherGroup == null || !otherGroup.equals(conta.tipoConta)) {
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

	public List<Long> getContaIds() {
		return getAccountIds();
	}

	public List<Long> getFilterIds() {
		return getAccountIds();
	}

	public List<Long> getTituloContaIds() {
		return getAccountIds();
	}

	/** The users (profiles) owning the group's accounts; the current profile when there are none. */
	public List<Long> getUserIds() {
		Set<Long> ids = new LinkedHashSet<Long>();
		for (Conta conta : contas) {
			ids.add((long) conta.idPerfil);
		}
		if (ids.isEmpty()) {
			ids.add(DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).profileId);
		}
		return new ArrayList<Long>(ids);
	}

	public List<Long> getUsuarioIds() {
		return getUserIds();
	}

	public List<Long> getPerfilIds() {
		return getUserIds();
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
			if (conta.isObjetivo() != dreams || conta.isCartao() != cards) {
				continue;
			}
			if ("S".equals(conta.somar) == summed) {
				ids.add(conta.id);
			}
		}
		return ids;
	}

	public List<Long> accountIds() { return getAccountIds(); }

	public List<Long> selectedIds() { return getAccountIds(); }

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

	/** Every account of the current profile, in display order (cached until invalidated). */
	public static synchronized List<Conta> loadAccounts() {
		if (cache == null) {
			cache = DatabaseHelper.getInstance(VMApp.instance.getApplicationContext()).getContas();
		}
		return new ArrayList<Conta>(cache);
	}

	/** The accounts whose type is in the filter (comma-separated types; empty = all), at most limit (0 = no limit). */
	public static List<Conta> loadAccounts(String filter, int limit) {
		List<Conta> found = new ArrayList<Conta>();
		for (Conta conta : loadAccounts()) {
			if (filter == null || filter.isEmpty() || ("," + filter + ",").contains("," + conta.tipoConta + ",")) {
				found.add(conta);
				if (limit > 0 && found.size() >= limit) {
					break;
				}
			}
		}
		return found;
	}

	public static List<Conta> listAccounts(String filter, int limit) {
		return loadAccounts(filter, limit);
	}

	public static synchronized void clearCache() {
		cache = null;
	}

	public static void invalidate() {
		clearCache();
	}

	public static void invalidateAccounts() {
		clearCache();
	}

	public static void reset() {
		clearCache();
	}

	/** Drops the cache and tells the screens that accounts or entries changed. */
	public static void refresh() {
		clearCache();
		broadcastAction(ACTION_CHANGED);
	}

	public static void refreshAll() {
		refresh();
	}

	public static void notifyChanged() {
		refresh();
	}

	public static void notifyDataChanged() {
		refresh();
	}

	public static void notifyChanges() {
		refresh();
	}

	public static void atualizarSaldos() {
		refresh();
	}

	/** A screen (by its simple class name) that must reload when it shows again. */
	public static synchronized void markDirty(String screen) {
		dirtyScreens.add(screen);
		broadcastAction(screen);
	}

	public static void registerScreen(String screen) {
		markDirty(screen);
	}

	public static void reloadFor(String screen) {
		markDirty(screen);
	}

	/** True once after the screen was marked dirty. */
	public static synchronized boolean consumeDirty(String screen) {
		return dirtyScreens.remove(screen);
	}

	public static void broadcastAction(String action) {
		Context context = VMApp.instance.getApplicationContext();
		BroadcastSender.getInstance(context).send(new Intent(action), false);
	}

	public static void sendBroadcast(String action) {
		broadcastAction(action);
	}

	public static void broadcast(String action) {
		broadcastAction(action);
	}

	public static void broadcastChange(String action) {
		broadcastAction(action);
	}

	public static void sendAction(String action) {
		broadcastAction(action);
	}

	/** The key of the group that holds every account. */
	public static String defaultAccountKey() {
		return "";
	}

	public static String getDefault() {
		return defaultAccountKey();
	}

	public static String createDefaultData() {
		return defaultAccountKey();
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
