#!/usr/bin/env bash
# Installiert (Debian-Pakete) und startet Firebird 3 und MariaDB auf diesem Rechner und legt
# beide Datenbanken aus den Schema-Dateien in src/main/resources an. Mehrfach ausfuehrbar.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
conf=src/main/resources/settings.properties
get() { sed -n "s/^$1=//p" "$conf"; }

need=()
command -v isql-fb >/dev/null || need+=(firebird3.0-server)
command -v mariadbd >/dev/null || need+=(mariadb-server)
command -v xvfb-run >/dev/null || need+=(xvfb xauth)
command -v openssl >/dev/null || need+=(openssl)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi
if ! command -v soffice >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends libreoffice-writer-nogui >/dev/null
fi

mkdir -p data/ssl
chown firebird:firebird data

# --- Firebird ---------------------------------------------------------------------------
pidof fbguard >/dev/null || /etc/init.d/firebird3.0 start >/dev/null
fbuser=$(get db.user); fbpw=$(get db.password)
for i in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/"$(get db.port)") 2>/dev/null && break; sleep 1; done
if ! gsec -user "$fbuser" -password "$fbpw" -display >/dev/null 2>&1; then
    # das bei der Installation erzeugte SYSDBA-Kennwort durch das der Einstellungen ersetzen
    . /etc/firebird/3.0/SYSDBA.password
    gsec -user "$ISC_USER" -password "$ISC_PASSWORD" -modify "$fbuser" -pw "$fbpw"
    sed -i "s/^ISC_PASSWORD=.*/ISC_PASSWORD=\"$fbpw\"/" /etc/firebird/3.0/SYSDBA.password
fi
# die Hauptdatenbank wird nur angelegt, wenn es sie noch nicht gibt (eine vorhandene bleibt)
db="$root/$(get db.path)"
if [ ! -f "$db" ]; then
    echo "CREATE DATABASE 'localhost:$db' DEFAULT CHARACTER SET UTF8;" | isql-fb -q -user "$fbuser" -password "$fbpw"
    isql-fb -q -ch UTF8 -user "$fbuser" -password "$fbpw" -i src/main/resources/schema-firebird.sql "localhost:$db"
fi

# --- MariaDB (mit SSL fuer die Sync-Verbindung) -----------------------------------------
if [ ! -f data/ssl/truststore.jks ]; then
    (cd data/ssl
     openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=office-ca" -keyout ca-key.pem -out ca.pem 2>/dev/null
     openssl req -newkey rsa:2048 -nodes -subj "/CN=localhost" -keyout server-key.pem -out server.csr 2>/dev/null
     openssl x509 -req -in server.csr -CA ca.pem -CAkey ca-key.pem -CAcreateserial -days 3650 -out server.pem 2>/dev/null
     keytool -importcert -noprompt -alias office-ca -file ca.pem -keystore truststore.jks -storepass changeit >/dev/null 2>&1)
fi
chmod 755 data/ssl; chmod 644 data/ssl/*.pem
cnf=/etc/mysql/mariadb.conf.d/99-office.cnf
old=$(cat "$cnf" 2>/dev/null || true)
cat > "$cnf" <<EOF
[mysqld]
bind-address = 127.0.0.1
sql_mode = NO_BACKSLASH_ESCAPES,NO_ENGINE_SUBSTITUTION
ssl-ca = $root/data/ssl/ca.pem
ssl-cert = $root/data/ssl/server.pem
ssl-key = $root/data/ssl/server-key.pem
# Connector/J 5.1 bietet TLS 1.2 nur Servern ab Version 5.6.46 an; MariaDB meldet sonst 5.5.5
version = 5.6.99-10.11-MariaDB
EOF
if [ "$old" != "$(cat "$cnf")" ] || ! mysqladmin ping >/dev/null 2>&1; then
    /etc/init.d/mariadb restart >/dev/null
fi
mdb=$(get admin.database); muser=$(get admin.user); mpw=$(get admin.password)
mysql -uroot <<EOF
CREATE DATABASE IF NOT EXISTS $mdb CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$muser'@'localhost' IDENTIFIED BY '$mpw';
CREATE USER IF NOT EXISTS '$muser'@'127.0.0.1' IDENTIFIED BY '$mpw';
GRANT ALL ON $mdb.* TO '$muser'@'localhost';
GRANT ALL ON $mdb.* TO '$muser'@'127.0.0.1';
EOF
mysql -uroot "$mdb" < src/main/resources/schema-mysql.sql
bash scripts/mailserver.sh >/dev/null
bash scripts/vendorserver.sh >/dev/null
echo "Firebird: localhost:$db  MariaDB: $mdb  Mail: localhost:3025  Hersteller: $(get vendor.url)"
