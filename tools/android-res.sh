#!/bin/bash
# Run by Maven (generate-sources) after the AARs are copied to target/aars: unzips them (classes.jar into
# target/classes), fits their res to Debian's aapt 1, links them with the app's res in one aapt call, compiles
# the library R classes and writes Robolectric's test_config.properties. Needs aapt, android-framework-res, unzip.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD T=$PWD/target A=$PWD/target/android
APP_PKG=com.quavilix.siteleri
rm -rf "$A"; mkdir -p "$A/aar" "$A/gen" "$T/classes" "$T/test-classes/com/android/tools"

S=(-S src/main/res) PKGS=()
for f in "$T"/aars/*.aar; do
  d=$A/aar/$(basename "$f" .aar)
  unzip -q "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    S+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

find "$A/aar" -type d -regex '.*/res/[^/]*-v[3-9][0-9]' -prune -exec rm -rf {} +
find "$A/aar" -path '*/res/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[ ]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
find "$A/aar" -path '*/res/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

IFS=: ; EXTRA="${PKGS[*]}"; unset IFS
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA" -J "$A/gen" --output-text-symbols "$A" -F "$A/resources.ap_"

# each resource of the committed R.java that the app has must keep its id (public.xml pins them)
R_JAVA=src/main/java/${APP_PKG//.//}/R.java
awk '/static final class/{t=$5} /static final int /{split($5,a,/[=;]/); print "int " t " " a[1] " " a[2]}' "$R_JAVA" \
  | awk 'NR==FNR{id[$1" "$2" "$3]=$4; next} ($1" "$2" "$3) in id && id[$1" "$2" "$3]!=$4' "$A/R.txt" - > "$A/r-mismatch.txt"
if [ -s "$A/r-mismatch.txt" ]; then echo "R.java ids that differ from the linked resources:" >&2; cat "$A/r-mismatch.txt" >&2; exit 1; fi

rm -f "$A/gen/${APP_PKG//.//}/R.java"
javac -nowarn -encoding UTF-8 --release 17 -d "$T/classes" $(find "$A/gen" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=$APP_PKG
EOT
