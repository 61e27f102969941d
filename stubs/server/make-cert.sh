#!/bin/sh
# Stand-in replacement of the station's server (stubs/server), for local runs and tests:
# makes, if missing, the self-signed TLS key of its title websocket and a trust store holding it.
#   make-cert.sh DIR  ->  DIR/station-key.p12   key store, CN/SAN radio-stream.example, password changeit
#                         DIR/station-trust.p12 trust store with that certificate, password changeit
# The server reads -Dstation.keystore=DIR/station-key.p12; the app's JVM gets
# -Djavax.net.ssl.trustStore=DIR/station-trust.p12 (a trustStorePassword is optional).
set -eu
DIR=${1:?usage: make-cert.sh DIR}
KEY="$DIR/station-key.p12"
TRUST="$DIR/station-trust.p12"
mkdir -p "$DIR"
if [ ! -f "$KEY" ]; then
    rm -f "$TRUST"
    keytool -genkeypair -noprompt -alias radio-stream.example -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=radio-stream.example" -ext "SAN=dns:radio-stream.example" \
        -storetype PKCS12 -keystore "$KEY" -storepass changeit -keypass changeit
fi
if [ ! -f "$TRUST" ]; then
    CRT="$DIR/station.crt.tmp"
    keytool -exportcert -rfc -alias radio-stream.example -keystore "$KEY" -storepass changeit -file "$CRT"
    # certificates unencrypted and no MAC: a JVM reads it with or without javax.net.ssl.trustStorePassword
    keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE \
        -importcert -noprompt -alias radio-stream.example -file "$CRT" \
        -storetype PKCS12 -keystore "$TRUST" -storepass changeit
    rm -f "$CRT"
fi
