#!/bin/bash
# Before Maven: copy the AARs (mvn initialize), extract each classes.jar, and compile the Android
# resources (app + AARs) with Debian's aapt into R classes and the resource package Robolectric reads.
set -e
cd "$(dirname "$0")"
mvn -B -q initialize
for f in target/aar/*.aar; do d=${f%.aar}; mkdir -p $d; unzip -q -o -p "$f" classes.jar > $d/classes.jar; done
R=target/res; rm -rf $R; mkdir -p $R/gen $R/assets $R/aar
S=""; P="com.ixlevio.core"
for f in target/aar/*.aar; do
  a=$(basename ${f%.aar}); unzip -q -o "$f" 'res/*' AndroidManifest.xml -d $R/aar/$a 2>/dev/null || true
  [ -d $R/aar/$a/res ] || continue
  S="$S -S $R/aar/$a/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $R/aar/$a/AndroidManifest.xml | head -1)"
done
# aapt (v1, API 29 framework) does not know <id name=".."/> nor android:lStar (API 31)
find $R/aar -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar"[[:space:]]*/>##g; s# android:lStar="[^"]*"##g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A $R/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $P -J $R/gen -F $R/resources.ap_
