#!/bin/bash
# Unpacks the AAR dependencies, fixes what aapt 1 can't read in their resources, and makes R
# (the app's and each library's) with aapt against Debian's framework-res (see shared/ANDROID-BUILD.md).
set -e
T=target; A=$T/aars; G=$T/generated-sources/r
mkdir -p $G $T/classes $T/test-classes/com/android/tools
for f in $A/*.aar; do mkdir -p ${f%.aar}; (cd ${f%.aar} && unzip -qo ../$(basename $f)); done
S=""; PK=""
for d in $A/*/; do
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*' && unzip -qo ../../$d/classes.jar 'META-INF/*.kotlin_module' 2>/dev/null || true)
  if [ -d $d/res ]; then
    for f in $d/res/values*/*.xml; do [ -f $f ] && sed -i -E 's/<id name="([^"]+)"\/>/<item type="id" name="\1"\/>/g; s/<attr format="[^"]*" name="(android:[^"]+)"\/>/<attr name="\1"\/>/g' $f; done
    for f in $d/res/layout*/*.xml; do [ -f $f ] && sed -i -E 's/"@id\//"@+id\//g' $f; done
    S="$S -S $d/res"; PK="$PK:$(grep -oE 'package="[^"]+"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
AS=""; [ -d src/main/assets ] && AS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $AS \
  -I /usr/share/android-framework-res/framework-res.apk -J $G -F $T/resources.ap_ --extra-packages ${PK#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zenrelio.keyboard
P
for f in $T/test-aars/*.aar; do [ -f $f ] || continue; unzip -p $f classes.jar > $T/tmp.jar && (cd $T/test-classes && unzip -qo ../tmp.jar -x 'META-INF/*' || true); done
exit 0
