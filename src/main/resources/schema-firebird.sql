/* Hauptdatenbank (Firebird): nur die Tabellen und Spalten, die der Code liest oder schreibt. */

/* Einstellungen (Control.Settings, app.startup.SettingsStore) */
CREATE TABLE EINSTELLUNGEN (
    FELD VARCHAR(100) NOT NULL PRIMARY KEY,
    WERT VARCHAR(4000),
    BESCHREIBUNG VARCHAR(1000)
);
