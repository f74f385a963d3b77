#!/bin/sh
set -e
command -v aapt2 >/dev/null || { apt-get update; apt-get install -y aapt; }
npm ci
T=target C=node_modules/@capacitor/android/capacitor/src/main P=
mvn -q dependency:copy -Dartifact=org.apache.ivy:ivy:2.5.2 -DoutputDirectory=$T
java -jar $T/ivy-2.5.2.jar -warn -ivy ivy.xml -retrieve "$T/lib/[artifact]-[revision].[ext]"
mkdir -p $T/aar $T/classes/com/android/tools
for a in $T/lib/*.aar; do
  d=$T/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ ! -d $d/res ] || aapt2 compile --dir $d/res -o $d.zip
done
aapt2 compile --dir $C/res -o $T/aar/capacitor.zip
aapt2 compile --dir src/main/res -o $T/aar/app.zip
aapt2 link -o $T/app.apk -I $T/lib/android-all-*.jar --manifest src/main/AndroidManifest.xml \
  -A src/main/assets -A $C/assets $T/aar/*.zip --java $T/gen \
  --custom-package com.getcapacitor.android --extra-packages ${P#:}
echo android_resource_apk=$PWD/$T/app.apk > $T/classes/com/android/tools/test_config.properties
CP=$T/classes:$(ls $T/lib/*.jar $T/aar/*/classes.jar | tr '\n' :)
javac -d $T/classes -cp $CP $(find src $C/java $T/gen -name '*.java')
java -cp $CP org.junit.runner.JUnitCore ai.zalrivo.aidc.MainActivityTest
