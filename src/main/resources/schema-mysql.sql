-- Verwaltungs- und Shop-Datenbank (MariaDB): nur die Tabellen und Spalten, die der Code liest oder schreibt.

-- Rechnungen (typ 1 = Bestellung "B", 2 = Update-Club "U"; zahlungsart 0 Lastschrift, 1 Überweisung, 2 Paypal)
CREATE TABLE IF NOT EXISTS rechnungen (
    ID INT NOT NULL PRIMARY KEY,
    NR VARCHAR(20), nrPrefix VARCHAR(10), nrCount INT, typ INT, kundenart INT, status INT,
    idUpdateKunde INT, empfaenger VARCHAR(200), mail VARCHAR(200), anschrift TEXT, land VARCHAR(100),
    datum DATE, dFaellig DATE, dLeistung DATE, dZahlung DATE, dLastschrift DATE, dGutschrift DATE,
    dExportGutschrift DATE, dRechnungsversand DATE, dMahnung1 DATE, dMahnung2 DATE, dMahnung3 DATE,
    dStorno DATE, dAblauf DATE, dRuecklastschrift DATE, grundRuecklastschrift VARCHAR(200),
    Gesamtbetrag DECIMAL(12,2), betrag DECIMAL(12,2), zahlungsart INT, serial VARCHAR(50),
    text1 TEXT, text2 TEXT, vermerk TEXT, bemerkungen TEXT, text TEXT,
    kontoinhaber VARCHAR(200), iban VARCHAR(40), bic VARCHAR(11), bank VARCHAR(200)
);

-- Positionen der Rechnungen (Bruttopreis je Einheit, Steuersatz in %)
CREATE TABLE IF NOT EXISTS rechnungen_positionen (
    ID INT NOT NULL PRIMARY KEY,
    idRechnung INT, bezeichnung VARCHAR(200), zusatztext TEXT,
    menge DECIMAL(12,3), preis DECIMAL(12,2), mwst DECIMAL(5,2)
);

-- Angebote des Web-Shops und ihre bestellbaren Unter-Angebote
CREATE TABLE IF NOT EXISTS shop_angebote (
    ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    TITEL VARCHAR(200), BESCHREIBUNG TEXT
);
CREATE TABLE IF NOT EXISTS shop_angebote_sub (
    ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ID_ANGEBOT INT, BEZEICHNUNG VARCHAR(200), PROGRAM VARCHAR(50), VERSION INT, PREIS DECIMAL(10,2)
);

-- Lizenz-Schluessel (SERIAL ohne Bindestriche); frei: STATUS=0, VERGABE leer, USEDTIMES=0, ID>58000
CREATE TABLE IF NOT EXISTS serials (
    ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    PROGRAM VARCHAR(50), VERSION INT, SERIAL VARCHAR(50) UNIQUE, STATUS INT DEFAULT 0, VERGABE DATE,
    USEDTIMES INT DEFAULT 0
) AUTO_INCREMENT = 58001;

-- Bestellungen aus dem Web-Shop (ID_RECHNUNG leer = noch keine Rechnung; id_angebote: IDs der Unter-Angebote)
CREATE TABLE IF NOT EXISTS shop_bestellung (
    ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    ID_RECHNUNG INT, DATUM_REGISTER DATE,
    NAME VARCHAR(100), VORNAME VARCHAR(100), FIRMA VARCHAR(200), STRASSE VARCHAR(200), PLZ VARCHAR(10),
    ORT VARCHAR(100), LAND VARCHAR(100), MAIL VARCHAR(200), KONTOINHABER VARCHAR(200), IBAN VARCHAR(40),
    BIC VARCHAR(11), BANK VARCHAR(200), SERIAL VARCHAR(50), bemerkungen TEXT, zahlungsart INT, id_angebote VARCHAR(200)
);

-- Mitglieder des Update-Clubs (GESPERRT 0 aktiv, 1 gesperrt, 2 gekündigt; RECHNUNG_STATUS 0-3)
CREATE TABLE IF NOT EXISTS updateclub (
    ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    VORNAME VARCHAR(100), NAME VARCHAR(100), FIRMA VARCHAR(200), STRASSE VARCHAR(200), PLZ VARCHAR(10),
    ORT VARCHAR(100), LAND VARCHAR(100), MAIL VARCHAR(200), KONTOINHABER VARCHAR(200), BANK VARCHAR(200),
    BLZ VARCHAR(8), KONTONR VARCHAR(10), IBAN VARCHAR(40), BIC VARCHAR(11), SERIAL VARCHAR(50), PROGRAM VARCHAR(50),
    DATUM_REGISTER DATE, DATUM_ABLAUF DATE, ABBUCHUNG DATE, VERLAENGERUNG DATE, DATUM_RECHNUNG DATE,
    RECHNUNG_DOWNLOAD DATE, BETRAG DECIMAL(10,2), STEUERSATZ DECIMAL(5,2), BEMERKUNGEN TEXT,
    NICHT_ABBUCHEN INT DEFAULT 0, GESPERRT INT DEFAULT 0, RECHNUNGSNR VARCHAR(20), RECHNUNG_STATUS INT DEFAULT 0
);
-- Betrag mit zwei Nachkommastellen auch in einer schon angelegten Tabelle (vorher DOUBLE)
ALTER TABLE updateclub MODIFY BETRAG DECIMAL(10,2);
CREATE OR REPLACE VIEW updateclub_view AS SELECT * FROM updateclub;

-- installierte Module je Serien-Nr. (MODUL 11 = Buchhaltung)
CREATE TABLE IF NOT EXISTS module (
    ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    SERIAL VARCHAR(50), MODUL INT
);
