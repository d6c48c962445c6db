package pl.norrenix.pg2oracle.work.exception;

import pl.norrenix.pg2oracle.work.DatabaseType;

/**
 * Wyjątek typu nieobsługiwanej bazy danych.
 * 
 */
public final class DatabaseTypeException extends RuntimeException {

  /**
   * Wersja klasy.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Konstruktor wyjątku.
   * 
   * @param databaseType
   *          Nieobsługiwany typ bazy.
   */
  public DatabaseTypeException(DatabaseType databaseType) {
    // The description comes from a static method since super() must be the first statement and an
    // instance helper cannot be used there.
    super(prepareDescription(databaseType));
  }

  /**
   * Metoda przygotowująca opis wyjątku.
   * 
   * @param databaseType
   *          Nieobsługiwany typ bazy.
   * @return Opis wyjątku.
   */
  private static String prepareDescription(DatabaseType databaseType) {
    final StringBuilder sb = new StringBuilder();
    sb.append("Nieobsługiwany typ bazy: ");
    // A null type is written as the text "null" rather than throwing, so the exception can always
    // be created.
    sb.append(databaseType);
    return sb.toString();
  }

}
