#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources, from the project root):
# unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes,
# test-only AARs into target/test-classes), then runs Debian's aapt to make R for the app and every
# library package, and the compiled resources (target/resources.ap_) that Robolectric reads.
set -euo pipefail
T=target
U=$T/aar-unpacked
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/aapt

if [ ! -f $U/.stamp ] || [ pom.xml -nt $U/.stamp ]; then
  rm -rf $U; mkdir -p $U
  for aar in $T/aars/*.aar $T/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    d=$U/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    case "$aar" in $T/test-aars/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out"
    done
    # aapt 1 does not know aapt2's <id name="x"/> shorthand.
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  done
  find $T/classes $T/test-classes -name module-info.class -delete
  touch $U/.stamp
fi

# androidx.core refers to android:attr/lStar (API 31), which Debian's API-29 framework lacks: a tiny
# shim package declares it with android-all's id.
S=$T/android-shim
mkdir -p $S/res/values
cat > $S/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > $S/res/values/attrs.xml <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M $S/AndroidManifest.xml -S $S/res -F $S/android-shim.apk

args=(-S src/main/res)
pkgs=()
for d in $U/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FW -I $S/android-shim.apk \
  "${args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) --extra-packages "$extra" \
  -J $T/generated-sources/aapt -F $T/resources.ap_
