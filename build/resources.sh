#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the AndroidX AARs that Maven copied
# to target/aars, puts their classes on the class path, and lets Debian's aapt build the resource
# table (target/billard.ap_, assets included) and the R classes of the app's library packages.
# The app's own R.java is hand-written (src/main/java), so aapt's copy of it is dropped.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/lstar"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools" "$T/lstar/res/values"

# aapt1 with API 29's framework lacks android:lStar (androidx.core's colour state lists): a tiny
# "android" package declares it at its SDK 35 id.
cat > "$T/lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$T/lstar/res/values/attrs.xml" <<'XML'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
XML
# aapt warns at length about the second framework package; those lines are dropped.
aapt() { command aapt "$@" 2> >(grep -v -e 'beyond type entryCount' -e 'entry count inconsistent' >&2); }
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -I "$FRAMEWORK" -F "$T/lstar/lstar.apk"

res_args=(-S src/main/res)
packages=()
for scope in main test; do
  for aar in "$T/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ "$scope" = main ]; then out="$T/classes"; else out="$T/test-classes"; fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt1 wants ids in values files as <item type="id">.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -I "$T/lstar/lstar.apk" \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/billard.ap_"
rm -f "$T/generated-sources/r/io/ellelio/billard/R.java"

# Robolectric reads the app's manifest and resource table from here.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath "$T")/billard.ap_
android_custom_package=io.ellelio.billard
PROPS
