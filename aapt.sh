#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class paths,
# lets aapt make R (for the app and every AAR package) and the resources file that Robolectric loads.
set -e
t=$1; a=$t/aar; res="-S src/main/res"; pkgs=""
mkdir -p $t/classes $t/test-classes/com/android/tools $t/r
for f in $a/*/*.aar; do
    d=$(dirname $f)/$(basename $f .aar); rm -rf $d; unzip -qo $f -d $d
    case $f in
        $a/test/*) out=$t/test-classes ;;
        *) out=$t/classes
           [ -d $d/res ] && res="$res -S $d/res"
           pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)" ;;
    esac
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $res \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages ${pkgs#:} -J $t/r -F $t/app.ap_
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ncs.edm.music\n' \
    $PWD/src/main/AndroidManifest.xml $PWD/src/main/assets $t/app.ap_ > $t/test-classes/com/android/tools/test_config.properties
