#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so the support library's
# AARs (copied to target/aar) are unpacked here: their classes into target/classes, and their
# res/ beside the app's, for Debian's aapt to make R and the resource package target/resources.ap_.
set -e
t=target
rm -rf $t/aar-x
mkdir -p $t/aar-x $t/classes $t/generated-sources/r
res=()
for a in $t/aar/*.aar; do
	d=$t/aar-x/$(basename "$a" .aar)
	unzip -qo "$a" -d "$d"
	if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
	if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
aapt package -f -m --auto-add-overlay \
	--extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J $t/generated-sources/r -F $t/resources.ap_
