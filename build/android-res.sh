#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
#   $1 = ${project.basedir}   $2 = ${project.build.directory}   $3 = colon-separated R packages (aapt --extra-packages)
# Input : $2/aar-files/*.aar|*.apklib   (copied there by dependency:copy-dependencies)
# Output: AAR classes.jar (+ libs/*.jar) unpacked into $2/classes            -> compile + test class path
#         apklib sources in $2/generated-sources/apklib                        -> added by build-helper
#         R.java for app + extra packages in $2/generated-sources/r            -> added by build-helper
#         $2/resources.ap_ (binary resources + manifest + assets) and
#         $2/test-classes/com/android/tools/test_config.properties             -> read by Robolectric
set -euo pipefail
shopt -s nullglob
BASE=$1; OUT=$2; EXTRA=$3
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }

EXP=$OUT/aar; GEN=$OUT/generated-sources; ASSETS=$OUT/merged-assets
rm -rf "$EXP" "$GEN/r" "$GEN/apklib" "$ASSETS"
mkdir -p "$EXP" "$GEN/r" "$GEN/apklib" "$ASSETS" "$OUT/classes" "$OUT/test-classes/com/android/tools"

RES=(-S "$BASE/src/main/res")            # first -S wins: app resources override libraries'
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$ASSETS/"; fi
for f in "$OUT"/aar-files/*; do
  n=$(basename "$f"); d=$EXP/${n%.*}
  mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  case "$n" in
    *.aar)
      for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -q -o "$j" -d "$OUT/classes"; done ;;
    *.apklib)   # sources + res, no classes; its libs/ (an old support-v4 jar) is left out on purpose
      if [ -d "$d/src" ]; then cp -r "$d/src/." "$GEN/apklib/"; fi ;;
  esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$ASSETS/"; fi
done

# android-all (unlike the SDK's android.jar) shows @hide APIs: LinearLayout's hidden protected
# hasDividerBeforeChildAt(int) clashes with viewpagerindicator's private helper of the same name. Renaming the
# private helper keeps its behaviour (a private method never overrode the framework one on a device).
ICS=$GEN/apklib/com/viewpagerindicator/IcsLinearLayout.java
if [ -f "$ICS" ]; then sed -i 's/\bhasDividerBeforeChildAt\b/vpiHasDividerBeforeChildAt/g' "$ICS"; fi

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" "${RES[@]}" -A "$ASSETS" \
  -J "$GEN/r" --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
PROPS
rm -rf "$OUT/aar-files"   # copied afresh each build, so a changed dependency version leaves no stale AAR behind
