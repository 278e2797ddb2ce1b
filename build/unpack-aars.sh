#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes; androidx.test's into target/test-classes), compiles the app's and
# the libraries' resources with Debian's aapt into R classes and a resource apk, and writes the
# config Robolectric reads to find the manifest and that apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
U=$T/aar-unpacked
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $U $T/classes $T/test-classes $T/generated-sources/r $T/android
ids=$T/android/ids-res/values
mkdir -p $ids

res_dirs=()
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$U/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    # aapt 10 rejects a few things that newer aapt2 accepts: rewrite them in the unpacked copy
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")\s+format="[^"]+"#\1#g' \
        -e 's#<attr format="[^"]+" (name="android:[^"]+")#<attr \1#g'
    fi
  fi
  dest=$T/classes
  case "$name" in monitor-*|espresso-*) dest=$T/test-classes ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    stamp="$dir/.$(basename "$jar").done"
    if [ ! -f "$stamp" ] || [ ! -d "$dest/META-INF" ]; then
      unzip -q -o "$jar" -d "$dest" -x 'module-info.class' 2>/dev/null || true
      touch "$stamp"
    fi
  done
  [ -d "$dir/res" ] && res_dirs+=("-S" "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] && [ ! -f "src/main/java/${pkg//.//}/R.java" ] \
      && [ "$(unzip -p "$dir/classes.jar" 2>/dev/null | grep -ac "${pkg//.//}/R\\$")" != 0 ]; then
    packages+=("$pkg")
  fi
done

# ids that library layouts reference with @id/ before (or without) declaring them
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_]+' $U/*/res src/main/res 2>/dev/null | sed 's#@id/##' | sort -u |
    while read -r id; do echo "  <item type=\"id\" name=\"$id\"/>"; done
  echo '</resources>'
} > $ids/generated_ids.xml

packages+=(com.renvenia.baselib com.mivatec.yuliaoapp)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_dirs[@]}" -S $T/android/ids-res \
  -A src/main/assets \
  -I $FRAMEWORK \
  --extra-packages "$extra" \
  -J $T/generated-sources/r \
  -F $T/android/resources.ap_

cfg=$T/test-classes/com/android/tools
mkdir -p $cfg
cat > $cfg/test_config.properties <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.renvenia.clicktoread
CFG
