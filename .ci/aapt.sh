#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs' classes, builds R and the resource
# package with aapt, and makes the key that the replacement servers in stubs/ use for the hosts in stubs/hosts.
set -euo pipefail
t=target
mkdir -p "$t/classes" "$t/exploded" "$t/generated-sources/r"
res=() pkgs=(com.cssnmobilesdk)
for aar in "$t"/aars/*.aar; do
  d="$t/exploded/$(basename "$aar" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/app.ap_" \
  --extra-packages "$extra"
ks="$t/stub-keystore.p12"
if [ ! -f "$ks" ]; then
  san=$(awk '!/^#/ && NF >= 2 {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$ks" -storepass changeit -keypass changeit >/dev/null
fi
