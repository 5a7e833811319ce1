#!/usr/bin/env bash
# Makes the stand-in server's key (CN=localhost) and a trust store holding its certificate, which the
# test JVM is given (surefire's argLine). Args: output folder, store password, keytool path.
set -euo pipefail
dir=$1; pass=$2; keytool=$3
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
"$keytool" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$dir/server.p12" \
  -storepass "$pass" -keypass "$pass" -noprompt
"$keytool" -exportcert -alias standin -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/server.cer"
"$keytool" -importcert -alias standin -file "$dir/server.cer" -storetype PKCS12 \
  -keystore "$dir/trust.p12" -storepass "$pass" -noprompt
