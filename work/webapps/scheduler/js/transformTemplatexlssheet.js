// Removes, in place, the rows of a generated .xlsx report whose cell in the given column (0-based)
// holds the number 0, and moves the rows below up. Other formats are left as they are.
// usage: node transformTemplatexlssheet.js <report.xlsx> <columnIndex>
const fs = require('fs');
const zlib = require('zlib');

const file = process.argv[2];
const column = parseInt(process.argv[3], 10);
if (!/\.xlsx$/i.test(file) || isNaN(column) || column < 0) {
  console.log('nothing to do for ' + file);
  process.exit(0);
}

const CRC = new Int32Array(256).map((_, n) => {
  for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1;
  return n;
});
function crc32(buf) {
  let c = -1;
  for (const b of buf) c = CRC[(c ^ b) & 0xff] ^ (c >>> 8);
  return (c ^ -1) >>> 0;
}

// read the entries through the zip's central directory
function readZip(buf) {
  let end = buf.length - 22;
  while (buf.readUInt32LE(end) !== 0x06054b50) end--;
  const count = buf.readUInt16LE(end + 10);
  let p = buf.readUInt32LE(end + 16);
  const entries = [];
  for (let i = 0; i < count; i++) {
    const method = buf.readUInt16LE(p + 10), size = buf.readUInt32LE(p + 20);
    const nameLen = buf.readUInt16LE(p + 28), extraLen = buf.readUInt16LE(p + 30), commentLen = buf.readUInt16LE(p + 32);
    const local = buf.readUInt32LE(p + 42);
    const name = buf.toString('utf8', p + 46, p + 46 + nameLen);
    const start = local + 30 + buf.readUInt16LE(local + 26) + buf.readUInt16LE(local + 28);
    const raw = buf.subarray(start, start + size);
    entries.push({ name, data: method === 8 ? zlib.inflateRawSync(raw) : Buffer.from(raw) });
    p += 46 + nameLen + extraLen + commentLen;
  }
  return entries;
}

function writeZip(entries) {
  const parts = [], dir = [];
  let offset = 0;
  for (const e of entries) {
    const name = Buffer.from(e.name, 'utf8'), packed = zlib.deflateRawSync(e.data), crc = crc32(e.data);
    const head = Buffer.alloc(30);
    head.writeUInt32LE(0x04034b50, 0); head.writeUInt16LE(20, 4); head.writeUInt16LE(8, 8);
    head.writeUInt32LE(crc, 14); head.writeUInt32LE(packed.length, 18); head.writeUInt32LE(e.data.length, 22);
    head.writeUInt16LE(name.length, 26);
    const cen = Buffer.alloc(46);
    cen.writeUInt32LE(0x02014b50, 0); cen.writeUInt16LE(20, 4); cen.writeUInt16LE(20, 6); cen.writeUInt16LE(8, 10);
    cen.writeUInt32LE(crc, 16); cen.writeUInt32LE(packed.length, 20); cen.writeUInt32LE(e.data.length, 24);
    cen.writeUInt16LE(name.length, 28); cen.writeUInt32LE(offset, 42);
    parts.push(head, name, packed);
    dir.push(cen, name);
    offset += 30 + name.length + packed.length;
  }
  const dirBuf = Buffer.concat(dir), end = Buffer.alloc(22);
  end.writeUInt32LE(0x06054b50, 0); end.writeUInt16LE(entries.length, 8); end.writeUInt16LE(entries.length, 10);
  end.writeUInt32LE(dirBuf.length, 12); end.writeUInt32LE(offset, 16);
  return Buffer.concat([...parts, dirBuf, end]);
}

function columnName(n) {
  let s = '';
  for (n++; n > 0; n = Math.floor((n - 1) / 26)) s = String.fromCharCode(65 + (n - 1) % 26) + s;
  return s;
}

// drop the zero rows of one worksheet and renumber the rows after them
function dropZeroRows(xml) {
  const target = columnName(column);
  let removed = 0;
  xml = xml.replace(/<row\b[^>]*?(\/>|>[\s\S]*?<\/row>)/g, (row) => {
    const cell = new RegExp('<c r="' + target + '\\d+"(?![^>]*t="(?:s|str|inlineStr|b|e)")[^>]*>\\s*(?:<f>[\\s\\S]*?</f>\\s*)?<v>([^<]*)</v>').exec(row);
    if (cell && Number(cell[1]) === 0 && cell[1].trim() !== '') {
      removed++;
      return '';
    }
    if (removed === 0) return row;
    return row.replace(/(<row\b[^>]*\br=")(\d+)"/, (m, a, r) => a + (r - removed) + '"')
              .replace(/(<c\b[^>]*\br="[A-Z]+)(\d+)"/g, (m, a, r) => a + (r - removed) + '"');
  });
  return xml;
}

const entries = readZip(fs.readFileSync(file));
for (const e of entries)
  if (/^xl\/worksheets\/sheet\d+\.xml$/.test(e.name))
    e.data = Buffer.from(dropZeroRows(e.data.toString('utf8')), 'utf8');
fs.writeFileSync(file, writeZip(entries));
