#!/usr/bin/env bash
# Starts the storage/auth server stand-in (package stubserver) outside the tests, from the
# repository root:   bash stubs/server/run.sh <port> <dataDir>
# Compiles stubs/server with javac against Apache PDFBox from the local Maven repository (fetched
# with mvn dependency:get when missing), makes the key store with keytool when there is none
# (target/stub-server.p12, password stubpass, the same one the Maven build makes) and runs it.
set -euo pipefail
cd "$(dirname "$0")/../.."
[ $# -eq 2 ] || { echo "usage: bash stubs/server/run.sh <port> <dataDir>" >&2; exit 2; }
M=${MAVEN_REPO:-$HOME/.m2/repository}
P=$M/org/apache/pdfbox
[ -f "$P/pdfbox/3.0.8/pdfbox-3.0.8.jar" ] || mvn -q dependency:get -Dartifact=org.apache.pdfbox:pdfbox:3.0.8
CL=$(ls "$M"/commons-logging/commons-logging/*/commons-logging-*.jar | sort -V | tail -1)
CP=$P/pdfbox/3.0.8/pdfbox-3.0.8.jar:$P/fontbox/3.0.8/fontbox-3.0.8.jar:$P/pdfbox-io/3.0.8/pdfbox-io-3.0.8.jar:$CL
KS=target/stub-server.p12
mkdir -p target/stub-server-classes
[ -f $KS ] || keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore $KS -storepass stubpass -keypass stubpass
javac -d target/stub-server-classes -cp "$CP" stubs/server/stubserver/*.java
exec java -Dstub.keystore=$KS -Dstub.storepass=stubpass -cp "target/stub-server-classes:$CP" stubserver.StubServer "$1" "$2"
