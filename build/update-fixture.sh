#!/usr/bin/env bash
# Update fixture of the Maven build (generate-test-resources), for the update-server stand-in in
# stubs/ and the test JVM. It makes, under TARGET/update:
#   served/billard-1.25.0.apk  a real APK of io.ellelio.billard, versionCode 8, packaged by aapt
#                              and signed with the release key (signer.p12)
#   served/latest.json         its manifest: url, size, SHA-256 and the signer's SHA-256
#   other-package.apk          the same release of another package (io.ellelio.other)
#   other-version.apk          io.ellelio.billard with versionCode 9
#   server.p12, truststore.p12 a self-signed certificate for updates.example and a trust store
#   hosts                      updates.example -> 127.0.0.1, read through jdk.net.hosts.file
# Made once per build folder (again when this script changes), so a server started on it stays
# trusted by later builds and serves the same files.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
OUT="$T/update"
[ "$OUT/served/latest.json" -nt build/update-fixture.sh ] && exit 0
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PASS=billard
VERSION_CODE=8
VERSION_NAME=1.25.0
rm -rf "$OUT"
mkdir -p "$OUT/served" "$OUT/src/assets"
keytool -genkeypair -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASS" \
  -alias updates.example -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=updates.example -ext SAN=dns:updates.example 2>/dev/null
keytool -exportcert -keystore "$OUT/server.p12" -storepass "$PASS" -alias updates.example \
  -file "$OUT/server.cer" 2>/dev/null
keytool -importcert -noprompt -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass "$PASS" \
  -alias updates.example -file "$OUT/server.cer" 2>/dev/null
keytool -genkeypair -keystore "$OUT/signer.p12" -storetype PKCS12 -storepass "$PASS" \
  -alias release -keyalg RSA -keysize 2048 -validity 10000 -dname "CN=Billard Release" 2>/dev/null
printf '127.0.0.1 updates.example\n127.0.0.1 localhost\n' > "$OUT/hosts"

# A payload larger than the updater's 32 KiB read buffer, so the download reports progress
# between 0 and 100 percent.
head -c 131072 /dev/urandom > "$OUT/src/assets/payload.bin"

# apk NAME PACKAGE VERSION_CODE: an APK packaged by aapt from a manifest, signed with the release key.
apk() {
  mkdir -p "$OUT/src/$1"
  cat > "$OUT/src/$1/AndroidManifest.xml" <<XML
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$2"
    android:versionCode="$3" android:versionName="$VERSION_NAME">
    <uses-sdk android:minSdkVersion="24" android:targetSdkVersion="35" />
    <application android:label="Billard" />
</manifest>
XML
  aapt package -f -M "$OUT/src/$1/AndroidManifest.xml" -A "$OUT/src/assets" -I "$FRAMEWORK" -F "$OUT/$1.apk"
  jarsigner -keystore "$OUT/signer.p12" -storepass "$PASS" "$OUT/$1.apk" release >/dev/null
}
apk billard io.ellelio.billard "$VERSION_CODE"
apk other-package io.ellelio.other "$VERSION_CODE"
apk other-version io.ellelio.billard 9
mv "$OUT/billard.apk" "$OUT/served/billard-$VERSION_NAME.apk"

APK="$OUT/served/billard-$VERSION_NAME.apk"
size=$(stat -c %s "$APK")
sha=$(sha256sum "$APK" | cut -d' ' -f1)
signer=$(keytool -exportcert -keystore "$OUT/signer.p12" -storepass "$PASS" -alias release 2>/dev/null | sha256sum | cut -d' ' -f1)
cat > "$OUT/served/latest.json" <<JSON
{
  "versionCode": $VERSION_CODE,
  "versionName": "$VERSION_NAME",
  "url": "https://updates.example/download/billard-$VERSION_NAME.apk",
  "sha256": "$sha",
  "size": $size,
  "minSdk": 24,
  "signingCertSha256": "$signer",
  "publishedAt": "2026-12-01T12:00:00Z",
  "notes": {
    "de": "Neue Tische und ein ruhigerer Queue.",
    "en": "New tables and a steadier cue."
  }
}
JSON
