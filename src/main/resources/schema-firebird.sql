/* Hauptdatenbank (Firebird): nur die Tabellen und Spalten, die der Code liest oder schreibt. */

/* Einstellungen (Control.Settings, app.startup.SettingsStore) */
CREATE TABLE EINSTELLUNGEN (
    FELD VARCHAR(100) NOT NULL PRIMARY KEY,
    WERT VARCHAR(4000),
    BESCHREIBUNG VARCHAR(1000)
);

/* Buchhaltung: Konten des Kontenrahmens (STATUS 0 = vorgegeben, 1 = selbst angelegt);
   NR als Text, da die Suche NR und BEZEICHNUNG mit CONTAINING vergleicht (auch mit Umlauten) */
CREATE TABLE B_KONTEN (
    ID INTEGER NOT NULL PRIMARY KEY,
    NR VARCHAR(20) NOT NULL,
    BEZEICHNUNG VARCHAR(100),
    KLASSE INTEGER,
    STATUS INTEGER DEFAULT 1,
    STEUERSATZ NUMERIC(5,2)
);

/* Buchungszeilen je Konto; STAND = laufender Stand Soll minus Haben */
CREATE TABLE B_BUCHUNGSZEILEN (
    ID INTEGER NOT NULL PRIMARY KEY,
    ID_KONTO INTEGER NOT NULL,
    DATUM DATE,
    JAHR INTEGER,
    PERIODE INTEGER,
    BUCHUNGSTEXT VARCHAR(200),
    BETRAG NUMERIC(15,2),
    SOLL_HABEN SMALLINT,
    STAND NUMERIC(15,2),
    STAND_SOLL NUMERIC(15,2),
    STAND_HABEN NUMERIC(15,2)
);

/* Formate der Kontoauszuege (CSV); vom Programm vorgegebene Formate haben IDs unter 0 */
CREATE TABLE B_KONTOAUSZUG_IMPORT_FORMATE (
    ID INTEGER NOT NULL PRIMARY KEY,
    BEZEICHNUNG VARCHAR(100),
    ENDUNG VARCHAR(10),
    QUOTE VARCHAR(1),
    TRENNER VARCHAR(1),
    ZEILEN_AUSLASSEN INTEGER,
    COL_DATUM INTEGER,
    COL_NAME INTEGER,
    COL_VERWENDUNGSZWECK INTEGER,
    COL_BETRAG INTEGER,
    TEXT_CHARSET VARCHAR(20)
);

/* Testtabelle der Adresssuche (app.search: Suche nach NAME, Zeitmessung mit ID) */
CREATE TABLE TEST (
    ID INTEGER NOT NULL PRIMARY KEY,
    VORNAME VARCHAR(100),
    NAME VARCHAR(100),
    STRASSE VARCHAR(100),
    PLZ VARCHAR(10),
    ORT VARCHAR(100),
    TEL VARCHAR(50)
);

INSERT INTO B_KONTOAUSZUG_IMPORT_FORMATE VALUES (-1, 'Sparkasse (CSV-CAMT)', 'csv', '"', ';', 1, 1, 11, 4, 14, 'ISO-8859-1');
INSERT INTO B_KONTOAUSZUG_IMPORT_FORMATE VALUES (-2, 'Volksbank / Raiffeisenbank', 'csv', '"', ';', 1, 0, 3, 10, 11, 'ISO-8859-1');

/* Kontenrahmen SKR03 (Auszug) */
INSERT INTO B_KONTEN VALUES (1, 1000, 'Kasse', 1, 0, NULL);
INSERT INTO B_KONTEN VALUES (2, 1200, 'Bank', 1, 0, NULL);
INSERT INTO B_KONTEN VALUES (3, 1400, 'Forderungen aus Lieferungen und Leistungen', 1, 0, NULL);
INSERT INTO B_KONTEN VALUES (4, 1576, 'Abziehbare Vorsteuer 19 %', 1, 0, 19);
INSERT INTO B_KONTEN VALUES (5, 1600, 'Verbindlichkeiten aus Lieferungen und Leistungen', 1, 0, NULL);
INSERT INTO B_KONTEN VALUES (6, 1776, 'Umsatzsteuer 19 %', 1, 0, 19);
INSERT INTO B_KONTEN VALUES (7, 3400, 'Wareneingang 19 % Vorsteuer', 3, 0, 19);
INSERT INTO B_KONTEN VALUES (8, 4210, 'Miete', 4, 0, NULL);
INSERT INTO B_KONTEN VALUES (9, 4930, 'Bürobedarf', 4, 0, 19);
INSERT INTO B_KONTEN VALUES (10, 8400, 'Erlöse 19 % USt', 8, 0, 19);

/* Artikel (app.articles.model.Article); EINHEIT = Id aus app.units.UnitHelper.unitName,
   PREIS_INKL_STEUER = 1, wenn NETTOPREIS die Steuer schon enthaelt */
CREATE TABLE R_ARTIKEL (
    ID INTEGER NOT NULL PRIMARY KEY,
    ARTIKELNR VARCHAR(50),
    BEZEICHNUNG VARCHAR(200),
    HERSTELLER VARCHAR(100),
    EINHEIT INTEGER DEFAULT 0,
    NETTOPREIS NUMERIC(15,2),
    EINKAUFSPREIS NUMERIC(15,2),
    ID_STEUER INTEGER DEFAULT 1,
    PREIS_INKL_STEUER SMALLINT DEFAULT 0
);

/* Steuersaetze der Artikel (app.common.util.CommonUtils.getTaxRate) */
CREATE TABLE R_STEUERSAETZE (
    ID INTEGER NOT NULL PRIMARY KEY,
    SATZ NUMERIC(5,2)
);
INSERT INTO R_STEUERSAETZE (ID, SATZ) VALUES (0, 0);
INSERT INTO R_STEUERSAETZE (ID, SATZ) VALUES (1, 19);
INSERT INTO R_STEUERSAETZE (ID, SATZ) VALUES (2, 7);

/* Teilartikel eines Artikels (app.units.UnitHelper, app.articlegroup.ui.ArticleGroupPanel) */
CREATE TABLE R_ARTIKEL_GRUPPIERUNG (
    ID INTEGER NOT NULL PRIMARY KEY,
    ID_GRUPPENARTIKEL INTEGER NOT NULL,
    ID_TEILARTIKEL INTEGER NOT NULL,
    MENGE NUMERIC(15,3)
);
CREATE VIEW R_ARTIKEL_GRUPPIERUNG_VIEW AS
    SELECT G.ID, G.ID_GRUPPENARTIKEL, G.MENGE, A.ARTIKELNR, A.BEZEICHNUNG, A.HERSTELLER
    FROM R_ARTIKEL_GRUPPIERUNG G JOIN R_ARTIKEL A ON A.ID = G.ID_TEILARTIKEL;

/* Nummernkreis der Artikel und Rechnungswesen-Tabellen (RecordBuilder) */
CREATE GENERATOR GEN_RECHNUNGSWESEN;

/* Benutzer und ihre Rechte je Modul (app.units.UnitHelper; accessright 0 = kein Zugriff,
   1 = lesen, 2 = schreiben) */
CREATE TABLE user_account (
    id INTEGER NOT NULL PRIMARY KEY,
    appellation VARCHAR(100),
    pwdhash INTEGER
);
CREATE TABLE user_access (
    userId INTEGER NOT NULL,
    moduleId INTEGER NOT NULL,
    accessright INTEGER
);

/* Dokumente (app.ui.documents.ComposeDocument): Art, freier Text, gewaehlte Textbausteine und
   Empfaenger (app.common.util.CommonUtils.findAddress; ANREDE "Herr", "Frau" oder leer) */
CREATE TABLE DOKUMENTE (
    ID INTEGER NOT NULL PRIMARY KEY,
    ART VARCHAR(50),
    FREITEXT VARCHAR(4000),
    ID_TEXT_OBEN INTEGER,
    ID_TEXT_UNTEN INTEGER,
    ANREDE VARCHAR(20),
    VORNAME VARCHAR(100),
    NAME VARCHAR(100)
);

/* bekannte Adressen des Empfaengers eines Dokuments (app.contacts.entries.ContactEntry); ART 4 = E-Mail */
CREATE TABLE DOKUMENT_KONTAKTE (
    ID INTEGER NOT NULL PRIMARY KEY,
    ID_DOKUMENT INTEGER NOT NULL,
    ART INTEGER,
    ADRESSE VARCHAR(200)
);

/* Artikelzeilen der Dokumente (app.ui.documents.ArticleEntry); ID_ARTIKEL = R_ARTIKEL.ID */
CREATE TABLE DOKUMENT_POSITIONEN (
    ID INTEGER NOT NULL PRIMARY KEY,
    ID_DOKUMENT INTEGER NOT NULL,
    POS INTEGER,
    ID_ARTIKEL INTEGER NOT NULL
);

/* Textbausteine (app.ui.documents.MenuFactory); BEREICH 1 = oben, 2 = unten */
CREATE TABLE TEXTBAUSTEINE (
    ID INTEGER NOT NULL PRIMARY KEY,
    BEREICH INTEGER,
    TITEL VARCHAR(100),
    TEXT VARCHAR(4000)
);

/* Bilder der Artikel (Tools.framework.images.ImageStore); ID_ARTIKEL = R_ARTIKEL.ID */
CREATE TABLE ARTIKEL_BILDER (
    ID INTEGER NOT NULL PRIMARY KEY,
    ID_ARTIKEL INTEGER NOT NULL,
    BILD BLOB SUB_TYPE 0,
    ENDUNG VARCHAR(10)
);

/* Katalog der Trainer-Tafel (trainer.coach.data.InfoCatalog): Eintraege nach Gruppen, Bild als PNG */
CREATE TABLE COACH_KATALOG (
    ID INTEGER NOT NULL PRIMARY KEY,
    GRUPPE VARCHAR(100),
    NAME VARCHAR(100),
    BESCHREIBUNG VARCHAR(2000),
    BILD BLOB SUB_TYPE BINARY
);
INSERT INTO COACH_KATALOG (ID, GRUPPE, NAME, BESCHREIBUNG) VALUES (1, 'Tor', 'Torwart', 'Hält die Bälle und ordnet die Abwehr.');
INSERT INTO COACH_KATALOG (ID, GRUPPE, NAME, BESCHREIBUNG) VALUES (2, 'Abwehr', 'Innenverteidiger', 'Verteidigt das Zentrum vor dem Tor.');
INSERT INTO COACH_KATALOG (ID, GRUPPE, NAME, BESCHREIBUNG) VALUES (3, 'Abwehr', 'Außenverteidiger', 'Verteidigt die Seite und schaltet sich in den Angriff ein.');
INSERT INTO COACH_KATALOG (ID, GRUPPE, NAME, BESCHREIBUNG) VALUES (4, 'Mittelfeld', 'Spielmacher', 'Verteilt die Bälle im Mittelfeld.');
INSERT INTO COACH_KATALOG (ID, GRUPPE, NAME, BESCHREIBUNG) VALUES (5, 'Sturm', 'Mittelstürmer', 'Schließt die Angriffe ab.');

/* Gruppen (ZEILE) der Trainingseinheit mit Trikot (Position in trainer.coach.ui.JerseyCatalog) und Spielern */
CREATE TABLE COACH_EINHEIT (
    ZEILE INTEGER NOT NULL,
    TRIKOT INTEGER,
    NAME VARCHAR(100),
    NUMMER INTEGER
);
