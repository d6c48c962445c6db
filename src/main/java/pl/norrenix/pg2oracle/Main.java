/*
 * Turns command-line flags into a ConvertArgs, loads config.ini, and runs one or both conversion
 * directions with those settings. Plain flags are matched exactly, while -ss: and -st: are matched
 * by prefix and carry comma-separated names after the colon. With no arguments it prints usage
 * text and stops before any configuration is read.
 */
package pl.norrenix.pg2oracle;

import pl.norrenix.pg2oracle.work.Convert;
import pl.norrenix.pg2oracle.work.ConvertArgs;

public final class Main {

	private static final String PO = "-po";
	private static final String OP = "-op";
	
	private static final String A = "-a"; // wszystko (tabele, klucze, dane w tabelach)
	private static final String S = "-s"; // schemy
	private static final String SQ = "-sq"; // sequence
	private static final String USQ = "-usq"; // update sequence
	private static final String T = "-t"; // tabele
	private static final String V = "-v"; // views
	private static final String D = "-d"; // dane w tabelach
	private static final String P = "-p"; // primary key
	private static final String C = "-c"; // constraints
	
	private static final String TR = "-tr";
	private static final String SS = "-ss:"; // wybrane schematy
	private static final String ST = "-st:"; // wybrane tabele
	

	public static void main (String[] args) {
		// Printing usage here means an empty call never touches config.ini or any database.
		if(args.length==0) {
			printInfo();
			return;
		}
		// This must run before Convert is built, because the Preferences it loads are passed into
		// the constructor.
		Config.load();
		Convert convert = new Convert(prepareConvertArgs(args), Config.getPref());
		// Both directions may be requested, and then Postgres to Oracle runs first. With neither
		// flag, Convert is built but nothing is converted.
		if(isArg(args, PO))
			convert.postgresToOracle();
		if(isArg(args, OP))
			convert.oracleToPostgres();
	}
	
	/**
	 * Requires an exact, case-sensitive match, so an argument such as "-ss:a" does not also switch
	 * on "-s".
	 */
	private static boolean isArg(String[] args, String arg) {
		for(String a : args) {
			if(arg.equals(a)) {
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Prefix match that returns the first matching argument whole, prefix included, or null when
	 * none matches.
	 */
	private static String getValueArg(String[] args, String arg) {
		for(String a : args) {
			if(a.startsWith(arg)) {
				return a;
			}
		}
		return null;
	}
	
	/**
	 * "-ss:a,b" splits into "-ss" and "a,b" and yields {"a","b"}. "-ss:" yields null, because
	 * split drops the trailing empty token and leaves one element.
	 */
	private static String[] convertString(String valueArg) {
		String[] tokens = valueArg.split(":");
		if(tokens.length>1) {
			return tokens[1].split(",");
		}
		return null;
	}
	
	private static String[] prepareSchemaNames(String[] args) {
		String valueArg = getValueArg(args, SS);
		if(valueArg!=null) {			
			return convertString(valueArg);
		}
		return null;
	}
	
	private static String[] prepareTableNames(String[] args) {
		String valueArg = getValueArg(args, ST);
		if(valueArg!=null) {			
			return convertString(valueArg);
		}
		return null;
	}
	
	private static ConvertArgs prepareConvertArgs(String[] args) {
		ConvertArgs convertArgs = new ConvertArgs();
		// -a turns on all seven content flags, but sequence updating stays separate and needs -usq
		// itself.
		boolean isAll = isArg(args, A);
		convertArgs.setSchemas(isAll || isArg(args, S));
		convertArgs.setSequences(isAll || isArg(args, SQ));
		convertArgs.setTables(isAll || isArg(args, T));
		convertArgs.setViews(isAll || isArg(args, V));
		convertArgs.setDatas(isAll|| isArg(args, D));
		convertArgs.setPrimaryKeys(isAll || isArg(args, P));
		convertArgs.setConstraints(isAll || isArg(args, C));
		// Each name array is null when its option is absent or has nothing after the colon.
		convertArgs.setSchemaNames(prepareSchemaNames(args));
		convertArgs.setTableNames(prepareTableNames(args));
		convertArgs.setSequencesUpdate(isArg(args, USQ));
		return convertArgs;
	}

	private static void printInfo() {
		System.out.println("Program należy wywołać z parametrami");
		System.out.println("====================================");
		System.out.println(PO + " => konwersja z postgresql do oracle");
		System.out.println(OP + " => konwersja z oracle do postgresql");
		System.out.println(A + "  => konwersja całej bazy (tabele, klucze, dane w tabelach)");
		System.out.println(S + "  => konwersja schematów");
		System.out.println(SQ + " => konwersja sekwencji");
		System.out.println(T + "  => konwersja tabel");
		System.out.println(V + "  => konwersja widoków");
		System.out.println(D + "  => konwersja danych w tabelach");
		System.out.println(P + "  => konwersja kluczym głównych tabel");
		System.out.println(C + "  => konwersja powiązań pomiędzy tabelami");
		System.out.println("-ss => przygotowanie nazw schematów");
		System.out.println("-st => przygotowanie nazw tabel");
		System.out.println(USQ + " => aktualizacja istniejących sekwencji");
	}
}
