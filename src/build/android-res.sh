#!/bin/bash
# Run by exec-maven-plugin in generate-sources (see pom.xml), from the project root.
# 1. Unpacks the AARs that maven-dependency-plugin copied to target/aar (compile scope) and
#    target/aar-test (test scope), putting each classes.jar's contents into target/classes
#    resp. target/test-classes, which are on Maven's class paths.
# 2. Runs Debian's aapt over src/main/res and every AAR's res, generating R.java for the app
#    and for each AAR package with resources, and the compiled resources target/resources.ap_.
# 3. Writes com/android/tools/test_config.properties, which tells Robolectric where the
#    manifest and the compiled resources (with the assets) are.
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
  echo "android-res.sh: need 'apt-get install -y aapt android-framework-res'" >&2; exit 1; }

unpack() { # $1 = dir holding *.aar, $2 = where the classes.jar contents go
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="${aar%.aar}"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    # exit code 11: nothing left once META-INF is excluded (support-v4 is an empty umbrella)
    unzip -qq -o "$d/classes.jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]
  done
}
unpack $T/aar $T/classes
unpack $T/aar-test $T/test-classes

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
RES_ARGS=(); PKGS=()
for d in $T/aar/*/; do
  d="${d%/}"
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(manifest_package "$d/AndroidManifest.xml")")
  fi
done

mkdir -p $T/test-classes/com/android/tools $T/generated-sources/r
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
EOP

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" \
  -A src/main/assets \
  -I "$FRAMEWORK" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/generated-sources/r \
  -F $T/resources.ap_
