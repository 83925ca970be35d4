#!/usr/bin/env bash
# Platzhalter fuer den Mail-Server: startet GreenMail (SMTP 127.0.0.1:3025, IMAP 127.0.0.1:3143)
# ohne Anmeldepruefung; jede Mail wird fuer ihre Empfaengeradresse abgelegt. Mehrfach ausfuehrbar.
set -euo pipefail
cd "$(dirname "$0")/.."
. scripts/background.sh

version=2.1.5
dir=data/stubs
jar=$dir/greenmail-standalone-$version.jar
log=$dir/greenmail.log
pidfile=$dir/greenmail.pid

if listening 3025; then
    echo "GreenMail laeuft bereits (SMTP 127.0.0.1:3025, IMAP 127.0.0.1:3143)."
    exit 0
fi

mkdir -p "$dir"
if [ ! -f "$jar" ]; then
    mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:$version -DoutputDirectory=$dir
fi

start_background GreenMail 3025 "$pidfile" "$log" 30 \
    java -Dgreenmail.setup.test.smtp -Dgreenmail.setup.test.imap \
    -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.auth.disabled -jar "$jar"
