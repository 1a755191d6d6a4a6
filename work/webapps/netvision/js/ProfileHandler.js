// Reads and writes agent profiles (config.js under $HPD_ROOT/real/default/nv/<client>/<profile>/) for
// NVAgentProfileUtil, which runs it with node and looks for "ProfileHandler Success" or
// "ProfileHandler Failed!" in its output.
//
//   -o getProfile      -i <profile> -d <out> -t <type>   writes the profile's settings (JSON) to <out>
//   -o generateProfile -i <profile> -d <out> -t <type> -F <form data JSON> -D <metadata JSON> -l <layout> [-m]
//        the top-level keys of the form data replace those of the profile (-m merges them into it:
//        objects key by key, arrays joined without repeats); "metadata" becomes the exported tables
//        of -D; the result goes to <out>. -l names the UI's form layout of the agent type.
// A web profile (type 0) is a script in the form NVAgentProfileUtil.saveProfileData starts it with
// (a variable that holds the settings, then the agent's init call on it); the other agent types are
// a plain JSON object.
'use strict';
const fs = require('fs');

const PREFIX = /^\s*var\s+(cav_rum_config|config)\s*=\s*/;
const INIT = /\n?\s*CAVNV\.init\((cav_rum_config|config)\);?\s*$/;

function args(argv) {
  const opts = {};
  for (let i = 0; i < argv.length; i++) {
    if (argv[i] === '-m') opts.m = true;
    else if (argv[i].startsWith('-')) opts[argv[i].substring(1)] = argv[++i];
  }
  return opts;
}

function readProfile(file) {
  const text = fs.readFileSync(file, 'utf8').replace(PREFIX, '').replace(INIT, '').trim().replace(/;$/, '');
  return text === '' ? {} : JSON.parse(text);
}

function writeProfile(file, type, config) {
  const json = JSON.stringify(config, null, 2);
  fs.writeFileSync(file, String(type) === '0' ? 'var cav_rum_config = ' + json + ';\nCAVNV.init(cav_rum_config);\n' : json + '\n');
}

function isObject(v) {
  return v !== null && typeof v === 'object' && !Array.isArray(v);
}

function merge(into, from) {
  for (const key of Object.keys(from)) {
    if (isObject(into[key]) && isObject(from[key])) merge(into[key], from[key]);
    else if (Array.isArray(into[key]) && Array.isArray(from[key]))
      from[key].forEach(v => { if (!into[key].some(e => JSON.stringify(e) === JSON.stringify(v))) into[key].push(v); });
    else into[key] = from[key];
  }
  return into;
}

function main() {
  const o = args(process.argv.slice(2));
  if (!o.i || !o.d) throw new Error('-i and -d are needed');
  if (o.o === 'getProfile') {
    fs.writeFileSync(o.d, JSON.stringify(readProfile(o.i)));
  } else if (o.o === 'generateProfile') {
    const config = fs.existsSync(o.i) ? readProfile(o.i) : {};
    const formText = o.F ? fs.readFileSync(o.F, 'utf8').trim() : '';
    const form = formText === '' ? {} : JSON.parse(formText);
    if (!isObject(form)) throw new Error('form data is not a JSON object');
    if (o.m) merge(config, form);
    else Object.assign(config, form);
    if (o.D) config.metadata = JSON.parse(fs.readFileSync(o.D, 'utf8'));
    writeProfile(o.d, o.t, config);
  } else {
    throw new Error('unknown operation ' + o.o);
  }
  console.log('ProfileHandler Success');
}

try {
  main();
} catch (e) {
  console.log('ProfileHandler Failed! ' + e.message);
  process.exit(1);
}
