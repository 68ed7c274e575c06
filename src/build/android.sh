#!/usr/bin/env bash
# Build step run by maven-antrun: unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes in target/classes, makes R and the resource package with Debian's aapt, and
# writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
root=$(pwd)
t=$root/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
for f in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
# Debian's aapt (v1) reads older resource syntax: rewrite what the libraries' newer aapt2 output uses.
find "$t/aar-x" -path '*/res/values-*' -type d -regextype egrep \
  -regex '.*/values-([a-z]{2,3}|b\+[^/]*)(-[^/]*)?' ! -regex '.*/values-v[0-9]+' -prune -exec rm -rf {} +
find "$t/aar-x" -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's/<id name=/<item type="id" name=/g' \
  -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' \
  -e 's/"@id\//"@+id\//g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(tr '\n' ':' < src/build/r-packages.txt | sed 's/:$//')" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/assets" "$t/stripe"
# The Stripe API stand-in's certificate for api.stripe.com, the trust store that holds it, and the
# hosts file that points api.stripe.com at this machine.
if [ ! -f "$t/stripe/truststore.p12" ]; then
  k=(-storetype PKCS12 -storepass changeit)
  keytool -genkeypair -alias api -keyalg RSA -dname CN=api.stripe.com -ext SAN=dns:api.stripe.com \
    -validity 3650 -keystore "$t/stripe/keystore.p12" "${k[@]}" 2>/dev/null
  keytool -exportcert -alias api -keystore "$t/stripe/keystore.p12" "${k[@]}" -file "$t/stripe/api.crt" 2>/dev/null
  keytool -importcert -noprompt -alias api -file "$t/stripe/api.crt" -keystore "$t/stripe/truststore.p12" "${k[@]}" 2>/dev/null
fi
echo "127.0.0.1 api.stripe.com" > "$t/stripe/hosts"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=com.belbefen
PROPS
