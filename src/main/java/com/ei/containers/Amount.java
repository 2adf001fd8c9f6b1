package com.ei.containers;

import com.ei.containers.amount.formatter.ClassicAmountFormatter;
import com.ei.containers.amount.formatter.EditableAmountFormatter;
import com.ei.containers.amount.formatter.SignedAmountFormatter;
import com.ei.containers.amount.formatter.SymbolAmountFormatter;
import com.ei.containers.amount.formatter.UnsignedAmountFormatter;
import com.ei.containers.amount.formatter.WebserviceAmountFormatter;
import com.ei.containers.amount.parser.ClassicAmountParser;
import com.ei.containers.common.Container;
import com.ei.containers.common.Formatter;
import com.ei.containers.common.Parser;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class represents a amount. It couples a numerical value with a currency symbol.
 */
public class Amount extends Container implements Serializable, Comparable<Amount> {

	/** This currency will be used when an amount is created without a currency */
	private static String defaultCurrency = null;

	/**
	 * parse tries these in list order; the static block adds ClassicAmountParser as the first
	 * entry.
	 */
	private static ArrayList<Parser> parsers = new ArrayList<Parser>();

	private static ArrayList<Parser> backupParsers = new ArrayList<Parser>();

	private final static Parser classicParser = new ClassicAmountParser();

	public final static Formatter CLASSIC_AMOUNT_FORMATTER = new ClassicAmountFormatter();

	public final static Formatter SYMBOL_AMOUNT_FORMATTER = new SymbolAmountFormatter();

	public final static Formatter SIGNED_AMOUNT_FORMATTER = new SignedAmountFormatter();

	public final static Formatter UNSIGNED_AMOUNT_FORMATTER = new UnsignedAmountFormatter();

	public final static Formatter EDITABLE_AMOUNT_FORMATTER = new EditableAmountFormatter();

	public final static Formatter WEBSERVICE_AMOUNT_FORMATTER = new WebserviceAmountFormatter();

	/** The value of this amount */
	private final double amount;

	/** The string representation of the currency of this amount */
	private final String currency;

	static {
		parsers.add(classicParser);
	}

	/**
	 * A non-empty currency is kept. With no default set, a null or "" currency is kept as given;
	 * otherwise the default currency replaces it.
	 */
	public Amount(double amount, String currency) {
		this.amount = amount;
		if (currency != null && !"".equals(currency) || getDefaultCurrency() == null)
			this.currency = currency;
		else
			this.currency = getDefaultCurrency();
	}

	@Override
	public int compareTo(Amount other) {
		// Only the numeric values are compared and currency is ignored, so 5 EUR compares equal to
		// 5 USD.
		return (amount < other.amount ? -1 : (amount > other.amount ? 1 : 0));
	}

	/**
	 * Set the currency to use as default currency
	 * 
	 * @param defaultCurrency
	 *            - The currency to be used
	 */
	public static void setDefaultCurrency(String defaultCurrency) {
		Amount.defaultCurrency = defaultCurrency;
	}

	/**
	 * Retrieve the default currency that had been previously set
	 * 
	 * @return the default currency is it had been previously set
	 *         <p>
	 *         null otherwise
	 */
	public static String getDefaultCurrency() {
		return defaultCurrency;
	}

	/**
	 * This stores a copy of the current list.
	 */
	private static void saveParsers() {
		backupParsers = new ArrayList<Parser>(parsers);
	}

	public static void restoreParsers() {
		parsers = backupParsers;
	}

	/**
	 * Manually add a new parser in front of the list of parsers used to parse amount, unless a parser of the same
	 * class is already present
	 * 
	 * @param parser
	 *            - the parser to added
	 */
	public static void addParser(Parser parser) {
		// Duplicates are detected by class only, so a second parser of an existing class is
		// dropped even when configured differently.
		saveParsers();
		for (Parser p : parsers) {
			if (p.getClass().equals(parser.getClass()))
				return;
		}
		parsers.add(0, parser);
	}

	public static void addParser(ArrayList<Parser> parsersList) {
		saveParsers();
		ArrayList<Parser> savedParsers = backupParsers;
		if (parsersList != null) {
			// Iterating backwards while each parser is inserted at the front keeps the given order
			// ahead of existing parsers: [A, B] added to [classic] gives [A, B, classic].
			for (int i = parsersList.size() - 1; i >= 0; i--) {
				addParser(parsersList.get(i));
			}
		}
		backupParsers = savedParsers;
	}

	/**
	 * After this call, the given parser is the only one in the list.
	 */
	public static void setParser(Parser parser) {
		saveParsers();
		parsers.clear();
		parsers.add(parser);
	}

	/**
	 * A null list leaves the current parsers unchanged; otherwise the given list object itself is
	 * used.
	 */
	public static void setParsers(ArrayList<Parser> parsersList) {
		saveParsers();
		if (parsersList != null) {
			parsers = parsersList;
		}
	}

	/**
	 * This method is a facility to parse any amount written in String. The registered parsers are tried in order.
	 * 
	 * @param amountString
	 *            - the amount string to parse
	 * @return A valid Amount object if the string could be successfully parsed <br>
	 *         null otherwise
	 */
	public static Amount parse(String amountString) {
		for (Parser parser : parsers) {
			Container container = parser.parse(amountString);
			// Null and non-Amount results are skipped and the next parser is tried; null is
			// returned when none matches.
			if (container != null && container instanceof Amount)
				return (Amount) container;
		}
		return null;
	}

	/**
	 * Zero counts as positive, and isNegative also returns true for zero.
	 */
	public boolean isPositive() {
		return amount >= 0;
	}

	public boolean isNull() {
		return amount == 0;
	}

	public boolean isNegative() {
		return amount <= 0;
	}

	/**
	 * Method that will replace the ISO currency codes EUR, USD and GBP by their corresponding sign
	 * 
	 * @param amountWithCurrency
	 *            - The amount that need to have its ISO code replace by the sign
	 * @return A new replace String
	 */
	public static String replaceCurrencyWithSign(String amountWithCurrency) {
		// This is a plain substring replace, so "12.00 EUR" becomes "12.00 €" wherever the code
		// appears.
		return amountWithCurrency.replace("EUR", "\u20AC").replace("USD", "$").replace("GBP", "\u00A3");
	}

	public String getCurrency() {
		// This never returns null; a missing currency comes back as "".
		return currency != null ? currency : "";
	}

	public double getAmount() {
		return amount;
	}

	public Amount substract(Amount otherAmount) {
		// A null operand counts as 0, and the result keeps this amount's currency regardless of
		// the other amount's currency.
		double newAmount = getAmount() - ((otherAmount != null) ? otherAmount.getAmount() : 0);
		return new Amount(newAmount, currency);
	}

	public Amount add(Amount otherAmount) {
		double newAmount = getAmount() + ((otherAmount != null) ? otherAmount.getAmount() : 0);
		return new Amount(newAmount, currency);
	}

}
