#!/bin/bash
# A developer's private try-out, beside Maven: compiles what compiles now (resources too) into
# target/try-NAME and runs the given JUnit/Robolectric test classes there, without touching the pom.
#   build-tools/try.sh NAME [src/test/java/.../SomeTest.java ...]      (run `mvn -q generate-sources` once before)
# The files that don't compile yet are listed in target/try-NAME/excluded.txt (errors in errors.txt).
set -e
cd "$(dirname "$0")/.."
NAME=$1; shift
T=target/try-$NAME
rm -rf $T; mkdir -p $T/r $T/classes $T/test-classes $T/res/com/android/tools
RES_ARGS=(); PKGS=(com.sellarel.subscribe com.sellarel.profile com.sellarel.mcloud.kidney com.sellarel.cloud.hospital
      com.sellarel.mchat com.sellarel.medication com.sellarel.widget com.sellarel.mcloud_framework)
for d in target/aar/*/; do
  case "$(basename $d)" in androidx.test.*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${RES_ARGS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
rm -rf $T/r/com/sellarel/widget/chart
CP="$(cat target/classpath.txt):target/classes:target/test-classes"
echo "$CP" > $T/cp.txt
# a snapshot, so that files others change meanwhile don't break the run
mkdir -p $T/src && cp -r src/main/java $T/src/main && cp -r stubs $T/src/stubs
python3 ../shared/compile-set.py $T/cp.txt $T/src/main $T/src/stubs $T/r > $T/excluded.txt 2>$T/compile-set.log
find $T/src/main $T/src/stubs $T/r -name '*.java' | sort > $T/all.txt
grep -vxFf $T/excluded.txt $T/all.txt > $T/included.txt || true
javac -nowarn -proc:none -encoding UTF-8 -implicit:none -d $T/classes -cp "$CP" @$T/included.txt 2>$T/errors.txt || true
tail -1 $T/compile-set.log
[ $# -eq 0 ] && exit 0
cat > $T/res/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.sellarel.mcloud.rafy
P
cp src/test/resources/robolectric.properties $T/res/
javac -nowarn -proc:none -encoding UTF-8 -d $T/test-classes -cp "$T/classes:$CP" "$@"
CLASSES=$(for f in "$@"; do echo "$f" | sed 's|^src/test/java/||; s|\.java$||; s|/|.|g'; done)
java -Drobolectric.usePreinstrumentedJars=false -cp "$T/res:$T/test-classes:$T/classes:$CP" org.junit.runner.JUnitCore $CLASSES
