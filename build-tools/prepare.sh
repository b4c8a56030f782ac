#!/bin/bash
# Prepares the Android side of the Maven build: unpacks the AARs' classes onto the class paths
# and compiles the resources with Debian's aapt into R classes and target/resources.ap_.
set -e
T=target
AAR=$T/aar
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RES_ARGS=()
PKGS=(com.sellarel.subscribe com.sellarel.profile com.sellarel.mcloud.kidney com.sellarel.cloud.hospital
      com.sellarel.mchat com.sellarel.medication com.sellarel.widget com.sellarel.mcloud_framework)
for f in $AAR/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] && [ "$d" -nt "$f" ] || { rm -rf "$d"; unzip -qo "$f" -d "$d"; }
  name=$(basename "$d")
  dest=$T/classes
  case "$name" in androidx.test.*) dest=$T/test-classes;; esac
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.unpacked" ]; then
    unzip -qo "$d/classes.jar" -d $dest -x 'META-INF/*' || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $dest -x 'META-INF/*' || true; done
    touch "$d/.unpacked"
  fi
  if [ "$dest" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${RES_ARGS[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$EXTRA"
# com.sellarel.widget.chart.R is written in the tree with pinned ids (res/values/public.xml)
rm -rf $T/generated-sources/r/com/sellarel/widget/chart
