/*
 * PaymentSettlement carries one settlement of a bill title: its dates, the settled amount, the
 * fine, interest, discount and other charges as both amounts and percents, and the remaining
 * balance, plus optional links to related records. toJson writes it under the server's key names,
 * and each number goes through AppUtils.truncateDecimal with 2 places. computeTotal adds up the
 * charges. The account and related-company getters return a fresh empty object instead of null.
 */
package app.sales.db;

import app.util.AppDate;
import app.util.AppUtils;
import app.util.DecimalMath;
import app.util.LengthLimitedJson;
import com.lannotro.vendas.dao.Conta;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSettlement
{
	public long				recordId;
	public String			settlementId;
	public long				customerId;
	public long				userId;
	public long				profileId;
	public long				companyId;
	public long				accountId;
	public AppDate			registrationDate;
	public AppDate			settlementDate;
	public double			settledAmount;
	public double			fineAmount;
	public double			interestAmount;
	public double			discountAmount;
	public double			finePercent;
	public double			interestPercent;
	public double			discountPercent;
	public double			otherChargesPercent;
	public double			otherChargesAmount;
	public double			remainingBalance;
	public long     		chargeId;
	public long				createdAt;
	public long				extraId;
	public AppDate			textDocument;
	public String			comment;				// comentário
	public String			companyRef;				// empresa
	public String			paymentDescription;
	@Deprecated
	public String			paymentMethod;
	public String			notes;
	public BillTitle 	titleRecord;
	public Order2 		baseRecord;
	public Company2 	relatedRecord;
	public PaymentMethod sourceRecord;
	public Conta 		account;
	public String			titleId;
	public String			orderId;

	/**
	 * Dates start as new AppDate objects and strings as empty; ids, chargeId and the linked
	 * records keep Java defaults, which are 0 and null.
	 */
	public PaymentSettlement()
	{
		registrationDate = new AppDate();
		settlementDate = new AppDate();
		settledAmount = 0D;
		finePercent = 0D;
		fineAmount = 0D;
		interestPercent = 0D;
		interestAmount = 0D;
		otherChargesPercent = 0D;
		otherChargesAmount = 0D;
		discountPercent = 0D;
		discountAmount = 0D;
		remainingBalance = 0D;
		paymentMethod = "";
		notes = "";
		paymentDescription = "";
		comment = "";
		textDocument = new AppDate();
		settlementId = "";
		titleId = "";
		orderId = "";
		companyRef = "";
		extraId = 0;
	}

	/**
	 * registrationDate and settlementDate are stored as the passed references, so later changes to
	 * those AppDate objects show here. textDocument instead arrives as an ISO date string and is
	 * parsed into a new AppDate. The string ids map as follows: settlementRef to settlementId,
	 * legacyId to titleId, mobileId to orderId and version to companyRef.
	 */
	public PaymentSettlement(long recordId, long customerId, long userId, long profileId, long companyId, long accountId, AppDate registrationDate,
			AppDate settlementDate, double settledAmount, double fineAmount, double interestAmount, double discountAmount, double finePercent,
			double interestPercent, double discountPercent, double otherChargesPercent, double otherChargesAmount, double remainingBalance, String paymentMethod, long chargeId,
			String comment, String notes, long extraId, String textDocument, String paymentDescription, String settlementRef, String fax, String cellPhone,
			String phone, String legacyId, String mobileId, String version)
	{
		this.textDocument = new AppDate();
		this.recordId = recordId;
		this.customerId = customerId;
		this.userId = userId;
		this.profileId = profileId;
		this.companyId = companyId;
		this.accountId = accountId;
		this.registrationDate = registrationDate;
		this.settlementDate = settlementDate;
		this.settledAmount = settledAmount;
		this.fineAmount = fineAmount;
		this.interestAmount = interestAmount;
		this.discountAmount = discountAmount;
		this.finePercent = finePercent;
		this.interestPercent = interestPercent;
		this.discountPercent = discountPercent;
		this.otherChargesPercent = otherChargesPercent;
		this.otherChargesAmount = otherChargesAmount;
		this.remainingBalance = remainingBalance;
		this.paymentMethod = paymentMethod;
		this.chargeId = chargeId;
		this.comment = comment;
		this.notes = notes;
		this.extraId = extraId;
		this.textDocument.setFromIsoDate(textDocument);
		this.paymentDescription = paymentDescription;
		this.settlementId = settlementRef;
		this.titleId = legacyId;
		this.orderId = mobileId;
		this.companyRef = version;
	}

	/**
	 * Sums only the fine, interest and other charges through DecimalMath.sum; settledAmount and
	 * the discount are left out. A fine of 1.50, interest of 2.25 and other charges of 0.25 give
	 * 4.00.
	 */
	public double computeTotal()
	{
		return DecimalMath.sum(fineAmount, interestAmount, otherChargesAmount);
	}

	public JSONObject toJson()
	{
		// Only forma_recebimento (100) and obs (1000) get length caps; no other key has an entry
		// in the map.
		LengthLimitedJson json = new LengthLimitedJson();
		HashMap<String, Integer> maxLengths = new HashMap<>();
		maxLengths.put("forma_recebimento", 100);
		maxLengths.put("obs", 1000);
		json.maxLengths = maxLengths;
		try
		{
			json.put("sidbaixa", settlementId);
			json.put("sidtitulo", titleId);
			json.put("sidpedido", orderId);
			json.put("sidempresa", companyRef);
			// Dates go out through AppDate.toDateString, and each amount and percent below goes
			// through truncateDecimal with 2 places.
			json.put("dt_cadastro", registrationDate.toDateString());
			json.put("dt_baixa", settlementDate.toDateString());
			json.put("vlr_baixa", AppUtils.truncateDecimal(settledAmount, 2));
			json.put("vlr_multa", AppUtils.truncateDecimal(fineAmount, 2));
			json.put("vlr_juros", AppUtils.truncateDecimal(interestAmount, 2));
			json.put("vlr_desconto", AppUtils.truncateDecimal(discountAmount, 2));
			json.put("perc_multa", AppUtils.truncateDecimal(finePercent, 2));
			json.put("perc_juros", AppUtils.truncateDecimal(interestPercent, 2));
			json.put("perc_desconto", AppUtils.truncateDecimal(discountPercent, 2));
			json.put("perc_outras_desp", AppUtils.truncateDecimal(otherChargesPercent, 2));
			json.put("vlr_outras_desp", AppUtils.truncateDecimal(otherChargesAmount, 2));
			json.put("vlr_saldo_tit", AppUtils.truncateDecimal(remainingBalance, 2));
			// paymentMethod is deprecated but is still sent as forma_recebimento.
			json.put("forma_recebimento", paymentMethod);
			json.put("idcobranca", chargeId);
			json.put("obs", notes);
		}
		catch (JSONException e)
		{
			// A failing put prints its trace, and the partly filled object is still returned.
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Never returns null. An accountId of 0 yields a new empty Conta even when account is set, and
	 * a null account with a nonzero id yields one too, so callers cannot tell the two cases apart.
	 */
	public Conta getAccount()
	{
		if (accountId == 0)
		{
			return new Conta();
		}
		return account != null ? account : new Conta();
	}

	/**
	 * Same fallback as getAccount but without an id check: a null relatedRecord becomes a new
	 * Company2.
	 */
	public Company2 getRelatedRecord() {
		return (relatedRecord != null) ? relatedRecord : new Company2();
	}

}
