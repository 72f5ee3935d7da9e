/*
 * Spells a money amount out in words with real and centavo units, using word pieces read once from
 * app string resources in the static block. toWords rounds the value to whole cents and splits the
 * integer part into three-digit groups from the right. It spells each group from the hundreds,
 * tens and units tables and adds a scale word per group. It then appends a currency word chosen by
 * which groups produced words and, if any cents remain, a cents phrase.
 */
package app.util;

import com.lannotro.vendas.VMApp;
import com.lannotro.vendas.global.R;

import app.ui.AppHelpers;

public class CurrencyWords {
    /**
     * Every word piece below is final and set only in the static block, so the first use of the
     * class reads the app resources; toWords only picks from these strings.
     */
    public static final String AND;
    public static final String BILLION;
    public static final String BILLIONS;
    public static final String CENTS;
    public static final String EIGHT;
    public static final String EIGHTEEN;
    public static final String EIGHTY;
    public static final String EIGHT_HUNDRED;
    public static final String ELEVEN;
    public static final String FIFTEEN;
    public static final String FIFTY;
    public static final String FIVE;
    public static final String FIVE_HUNDRED;
    public static final String FORTY;
    public static final String FOUR;
    public static final String FOURTEEN;
    public static final String FOUR_HUNDRED;
    /**
     * HUNDRED (from the cem resource) is used only for a group that is exactly 100, while
     * ONE_HUNDRED (from cento) starts groups 101 to 199.
     */
    public static final String HUNDRED;
    public static final String MILLION;
    public static final String MILLIONS;
    public static final String NINE;
    public static final String NINETEEN;
    public static final String NINETY;
    public static final String NINE_HUNDRED;
    public static final String ONE;
    /**
     * ONE_CENT and OF_REAIS are each two resource words joined by a space in the static block.
     */
    public static final String ONE_CENT;
    public static final String ONE_HUNDRED;
    public static final String OF_REAIS;
    public static final String REAIS;
    public static final String REAL;
    public static final String SEVEN;
    public static final String SEVENTEEN;
    public static final String SEVENTY;
    public static final String SEVEN_HUNDRED;
    public static final String SIX;
    public static final String SIXTEEN;
    public static final String SIXTY;
    public static final String SIX_HUNDRED;
    public static final String TEN;
    public static final String THIRTEEN;
    public static final String THIRTY;
    public static final String THOUSAND;
    public static final String THREE;
    public static final String THREE_HUNDRED;
    public static final String TRILLION;
    public static final String TRILLIONS;
    public static final String TWELVE;
    public static final String TWENTY;
    public static final String TWO;
    public static final String TWO_HUNDRED;
    public static final String ZERO;

    /**
     * The sign is dropped by Math.abs, so -5 and 5 give the same words. ZERO comes back only for
     * exactly 0.0 or -0.0; a nonzero value that rounds to no cents, such as 0.004, and NaN, which
     * Math.round maps to 0, both fall through and return an empty string.
     */
    public static String toWords(double value) {
        if (value == 0.0D) {
            return ZERO;
        }
        // Rounding absorbs float error: 12.34 times 100 gives about 1233.99999, which rounds to
        // 1234, leaving 34 cents.
        long totalCents = Math.round(Math.abs(value) * 100.0D);
        // Splitting the rounded cents means 9.999 becomes 1000 cents, which reads as 10 reais with
        // no cents.
        long integerPart = totalCents / 100L;
        String digits = String.valueOf(integerPart);
        // More than 15 digits means over 999 trillion; the check also keeps the group index within
        // 0 to 4, the size of the scale arrays. Huge doubles make Math.round saturate at
        // Long.MAX_VALUE, 19 digits, and also land here.
        if (digits.length() > 15) {
            return VMApp.getResourceString(R.string.erro_valor_superior_a_999_trilhoes);
        }
        // Cents are not zero-padded: 5 cents gives "5", not "05", which the equals("0") and
        // equals("1") tests below rely on.
        String cents = String.valueOf(totalCents % 100L);
        // Indexed directly by a number from 0 to 19; slot 0 is empty so a zero part adds no word.
        String[] units = new String[]{"", ONE, TWO, THREE, FOUR, FIVE, SIX, SEVEN, EIGHT, NINE, TEN, ELEVEN, TWELVE, THIRTEEN, FOURTEEN, FIFTEEN, SIXTEEN, SEVENTEEN, EIGHTEEN, NINETEEN};
        String[] hundreds = new String[]{"", ONE_HUNDRED, TWO_HUNDRED, THREE_HUNDRED, FOUR_HUNDRED, FIVE_HUNDRED, SIX_HUNDRED, SEVEN_HUNDRED, EIGHT_HUNDRED, NINE_HUNDRED};
        // Slots 0 and 1 stay empty because 10 to 19 come from units instead.
        String[] tens = new String[]{"", "", TWENTY, THIRTY, FORTY, FIFTY, SIXTY, SEVENTY, EIGHTY, NINETY};
        // Indexed by group number; both tables hold THOUSAND at index 1, so only millions and
        // above change with the count.
        String[] singularScales = new String[]{"", THOUSAND, MILLION, BILLION, TRILLION};
        String[] pluralScales = new String[]{"", THOUSAND, MILLIONS, BILLIONS, TRILLIONS};
        // singular marks a units group of exactly 1; plural marks that the units or thousands
        // group produced words. Together they pick the currency word after the loop.
        boolean singular = false;
        boolean plural = false;
        // Counts three-digit groups from the right: 0 is units, 1 thousands, 2 millions, and so
        // on.
        int group = 0;
        String result = "";

        // Process the integer part in groups of three digits, from the right
        while (!digits.equals("0")) {
            // rest stays "0" when three or fewer digits remain, which makes this the last pass of
            // the loop.
            String rest = "0";
            int length = digits.length();
            // Example: "2500000" splits into "000" for this pass and "2500" for the next, which
            // then splits into "500" and "2".
            if (length > 3) {
                int split = length - 3;
                String lastGroup = digits.substring(split, length);
                rest = digits.substring(0, split);
                digits = lastGroup;
            }

            // An all-zero group adds neither words nor a scale, so 2,000,000 has no thousands
            // part.
            if (!digits.equals("000")) {
                String part;
                if (digits.equals("100")) {
                    part = HUNDRED;
                } else {
                    // Example 345: hundred 3, remainder 45, ten 4, unit 5, giving THREE_HUNDRED
                    // AND FORTY AND FIVE.
                    int number = Integer.parseInt(digits, 10);
                    int hundred = number / 100;
                    int remainder = number % 100;
                    int ten = remainder / 10;
                    int unit = remainder % 10;
                    if (hundred != 0) {
                        part = hundreds[hundred];
                    } else {
                        part = "";
                    }

                    if (ten != 0 || unit != 0) {
                        // Remainders up to 19 are single words from units, so 112 reads
                        // ONE_HUNDRED AND TWELVE rather than ten plus two.
                        if (remainder <= 19) {
                            if (part.length() != 0) {
                                part = AppHelpers.buildPair(part, " ").append(AND).append(" ").append(units[remainder]).toString();
                            } else {
                                part = units[remainder];
                            }
                        } else {
                            part = part.length() != 0
                                    ? AppHelpers.buildPair(part, " ").append(AND).append(" ").append(tens[ten]).toString() : tens[ten];
                            if (unit != 0) {
                                if (part.length() != 0) {
                                    part = AppHelpers.buildPair(part, " ").append(AND).append(" ").append(units[unit]).toString();
                                } else {
                                    part = units[unit];
                                }
                            }
                        }
                    }
                }

                // A group reading 1 takes the singular scale, so "1" in group 1 gives ONE THOUSAND
                // and in group 2 ONE MILLION; any other group takes the plural scale. The units
                // group never gets a scale; a lone 1 there only sets singular.
                if (!digits.equals("1") && !digits.equals("001")) {
                    if (group != 0) {
                        part = AppHelpers.buildPair(part, " ").append(pluralScales[group]).toString();
                    }
                } else if (group == 0) {
                    singular = true;
                } else {
                    part = AppHelpers.buildPair(part, " ").append(singularScales[group]).toString();
                }

                // Groups arrive right to left, so each new part goes in front after a comma:
                // 2,500,000 yields TWO MILLIONS, FIVE_HUNDRED THOUSAND.
                if (result.length() != 0) {
                    result = AppHelpers.concatTriple(part, ", ", result);
                } else {
                    result = part;
                }
            }

            // Tested after every pass but can only turn true in groups 0 and 1, and then only once
            // the units or thousands group has produced words.
            if ((group == 0 || group == 1) && result.length() != 0) {
                plural = true;
            }
            group++;
            digits = rest;
        }

        // singular wins first, so 1 and 1001 both end in REAL; otherwise plural gives REAIS. If
        // only million-or-larger groups produced words, as in 3,000,000, the result is THREE
        // MILLIONS OF_REAIS. An integer part of zero gets no currency word.
        if (result.length() != 0) {
            if (singular) {
                result = AppHelpers.buildPair(result, " ").append(REAL).toString();
            } else if (plural) {
                result = AppHelpers.buildPair(result, " ").append(REAIS).toString();
            } else {
                result = AppHelpers.buildPair(result, " ").append(OF_REAIS).toString();
            }
        }

        // Cents use the same tables; with no integer words, as for 0.45, the output is just FORTY
        // AND FIVE CENTS.
        if (!cents.equals("0")) {
            if (result.length() != 0) {
                result = AppHelpers.appendTwo(AppHelpers.buildPair(result, " "), AND, " ");
            }

            // Exactly one cent uses the prebuilt singular phrase instead of a number followed by
            // CENTS.
            if (cents.equals("1")) {
                result = AppHelpers.newBuilderOf(result).append(ONE_CENT).toString();
            } else {
                int centValue = Integer.parseInt(cents, 10);
                String centWords;
                if (centValue <= 19) {
                    centWords = AppHelpers.newBuilderOf(result).append(units[centValue]).toString();
                } else {
                    // Example 37 cents: ten 3 and unit 7 give THIRTY AND SEVEN, then CENTS; 30
                    // cents stops at THIRTY.
                    int unit = centValue % 10;
                    int ten = centValue / 10;
                    centWords = AppHelpers.newBuilderOf(result).append(tens[ten]).toString();
                    if (unit != 0) {
                        centWords = AppHelpers.buildPair(centWords, " ").append(AND).append(" ").append(units[unit]).toString();
                    }
                }
                result = AppHelpers.buildPair(centWords, " ").append(CENTS).toString();
            }
        }
        return result;
    }

    static {
        // Runs once when the class loads; every word comes from VMApp resources, so the text of
        // all results follows those resource values.
        HUNDRED = VMApp.getResourceString(R.string.cem);
        TRILLIONS = VMApp.getResourceString(R.string.trilhoes);
        BILLIONS = VMApp.getResourceString(R.string.bilhoes);
        MILLIONS = VMApp.getResourceString(R.string.milhoes);
        THOUSAND = VMApp.getResourceString(R.string.mil);
        TRILLION = VMApp.getResourceString(R.string.trilhao);
        BILLION = VMApp.getResourceString(R.string.bilhao);
        MILLION = VMApp.getResourceString(R.string.milhao);
        NINETY = VMApp.getResourceString(R.string.noventa);
        EIGHTY = VMApp.getResourceString(R.string.oitenta);
        SEVENTY = VMApp.getResourceString(R.string.setenta);
        SIXTY = VMApp.getResourceString(R.string.sessenta);
        FIFTY = VMApp.getResourceString(R.string.cinquenta);
        FORTY = VMApp.getResourceString(R.string.quarenta);
        THIRTY = VMApp.getResourceString(R.string.trinta);
        TWENTY = VMApp.getResourceString(R.string.vinte);
        NINE_HUNDRED = VMApp.getResourceString(R.string.novecentos);
        EIGHT_HUNDRED = VMApp.getResourceString(R.string.oitocentos);
        SEVEN_HUNDRED = VMApp.getResourceString(R.string.setecentos);
        SIX_HUNDRED = VMApp.getResourceString(R.string.seiscentos);
        FIVE_HUNDRED = VMApp.getResourceString(R.string.quinhentos);
        FOUR_HUNDRED = VMApp.getResourceString(R.string.quatrocentos);
        THREE_HUNDRED = VMApp.getResourceString(R.string.trezentos);
        TWO_HUNDRED = VMApp.getResourceString(R.string.duzentos);
        ONE_HUNDRED = VMApp.getResourceString(R.string.cento);
        NINETEEN = VMApp.getResourceString(R.string.dezenove);
        EIGHTEEN = VMApp.getResourceString(R.string.dezoito);
        SEVENTEEN = VMApp.getResourceString(R.string.dezessete);
        SIXTEEN = VMApp.getResourceString(R.string.dezesseis);
        FIFTEEN = VMApp.getResourceString(R.string.quinze);
        FOURTEEN = VMApp.getResourceString(R.string.quatorze);
        THIRTEEN = VMApp.getResourceString(R.string.treze);
        TWELVE = VMApp.getResourceString(R.string.doze);
        ELEVEN = VMApp.getResourceString(R.string.onze);
        TEN = VMApp.getResourceString(R.string.dez);
        NINE = VMApp.getResourceString(R.string.nove);
        EIGHT = VMApp.getResourceString(R.string.oito);
        SEVEN = VMApp.getResourceString(R.string.sete);
        SIX = VMApp.getResourceString(R.string.seis);
        FIVE = VMApp.getResourceString(R.string.cinco);
        FOUR = VMApp.getResourceString(R.string.quatro);
        THREE = VMApp.getResourceString(R.string.tres);
        TWO = VMApp.getResourceString(R.string.dois);
        ONE = VMApp.getResourceString(R.string.um);
        ZERO = VMApp.getResourceString(R.string.zero);
        AND = VMApp.getResourceString(R.string.e1);
        ONE_CENT = VMApp.getResourceString(R.string.um) + " " + VMApp.getResourceString(R.string.centavo);
        CENTS = VMApp.getResourceString(R.string.centavos);
        REAL = VMApp.getResourceString(R.string.real);
        REAIS = VMApp.getResourceString(R.string.reais);
        OF_REAIS = VMApp.getResourceString(R.string.de) + " " + VMApp.getResourceString(R.string.reais);
    }
}
