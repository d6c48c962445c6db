package pl.norrenix.pg2oracle.work.exception;

import pl.norrenix.pg2oracle.work.ColumnType;

/**
 * Wyjątek gdy typ kolumny nie jest obsługiwany.
 * 
 */
public final class ColumnTypeException extends RuntimeException {

  /**
   * Wersja klasy.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Konstruktor wyjątku o nieobsługiwanym parametrze.
   * 
   * @param columnType
   *          Typ kolumny.
   */
  public ColumnTypeException(ColumnType columnType) {
    // The message is built by a static helper because it must exist before super() runs, when no
    // instance method can be called yet.
    super(prepareDescription(columnType));
  }

  /**
   * Metoda przygotowująca opis wyjątku.
   * 
   * @param columnType
   *          Typ kolumny.
   * @return Opis wyjątku.
   */
  private static String prepareDescription(ColumnType columnType) {
    final StringBuilder sb = new StringBuilder();
    sb.append("Nieobsługiwany typ kolumny: ");
    // A null type is written as the text "null", so creating this exception never fails on a null
    // argument.
    sb.append(columnType);
    return sb.toString();
  }

}
