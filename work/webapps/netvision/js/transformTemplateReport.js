// Turns the data of a template report (written by NVTemplateReportGenerator: {isAllData, resultarr,
// datasetname, standardreportarr}) into the object its workbook template reads: one array of rows
// per data set name, each row an object keyed by column header.
// usage: node transformTemplateReport.js <input.json> <output.json>
const fs = require('fs');

const input = JSON.parse(fs.readFileSync(process.argv[2], 'utf8'));
const out = {};
const results = input.resultarr || [];
const names = input.datasetname || [];
const standard = (input.standardreportarr || []).slice();

// a standard report comes as its rows, or wrapped with its header under "Response Page Report"
function rowsOf(report) {
  if (Array.isArray(report) && report.length === 1 && report[0] && report[0]['Response Page Report'])
    return report[0]['Response Page Report'];
  return Array.isArray(report) ? report : [];
}

const byName = {};
for (const r of results)
  byName[r.name] = r;
for (const name of names) {
  if (byName[name])
    out[name] = byName[name].data || [];
  else
    out[name] = rowsOf(standard.shift());
}
fs.writeFileSync(process.argv[3], JSON.stringify(out));
